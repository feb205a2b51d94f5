package com.alvivia.edu345.os.entity.msg;

/**
 * 消息类型
 *
 */
public interface EMMsgType {
	/** 系统 */
	public static final int SYS = 0x0;
	/** 文本 */
	public static final int TXT = 0x1;
	/** 图片 */
	public static final int IMAGE = 0x2;
	/** 语音 */
	public static final int VOICE = 0x3;
	/** 视频 */
	public static final int VIDEO = 0x4;
	/** 文件 */
	public static final int FILE = 0x5;
	/** 链接 */
	public static final int LINK = 0x6;
	/** 群公告 */
	public static final int NOTICE = 0x7;
	/** 记事本 */
	public static final int NOTE = 0x8;
	/** 自定义 */
	public static final int CUSTOM = 0x9;
	/** 网友预警(自定义) */
	public static final int WARN = 10;
	/** 考试(自定义) */
	public static final int EXAM = 11;
	/** email(自定义) */
	public static final int EMAIL = 12;
	
	/** 地图(自定义) */
	public static final int LOCATION = 13;//位置信息 
	
	/** 消息的发送与接收 */
	public interface Direct {
		/** 接收到的消息 */
		public static final int RECEIVE = 0x0;
		/** 发送出去的消息 */
		public static final int SENT = 0x1;
	}
	
	/**
	 * NORMAL is 0, so an int that was never set reads as a normal message. The nested sets reuse
	 * the same small numbers: 1 is TXT, SENT, ADD_FRIEND, SUCCESS, CHAT_SIGNLE, NORAML and
	 * KEY_MEMBER. A raw int means something only together with the field it came from. GroupType
	 * has gaps (8 then 10, then 25), so its values cannot serve as dense array indexes.
	 */
	public interface MsgSubType {
		/** 普通消息 */
		public static final int NORMAL = 0x0;
		/** 添加好友 */
		public static final int ADD_FRIEND = 0x1;
		/** 留言 */
		public static final int LEAVE = 0x2;
	}
	
	
	/** 消息发送状态 */
	public interface Status {
		/** 发送中 */
		public static final int INPROGRESS = 0x0;
		/** 发送成功 */
		public static final int SUCCESS = 0x1;
		/** 接收失败或发送失败 */
		public static final int FAIL = 0x2;
		
	}
	/** 会话的模式 */
	public interface SessionType {

		/** 单聊模式 */
		public static final int CHAT_SIGNLE = 0x1;
		/** 群聊模式 */
		public static final int CHAT_GROUP = 0x2;
		/** 聊天室模式 */
		public static final int CHAT_ROOM = 0x3;
	}
	/** 群组的模式 */
	public interface GroupType {

		/** 普通模式 */
		public static final int NORAML = 0x1;
		/** 协作群模式  */
		public static final int COOPERATION = 0x2;
		/**服务号模式*/
		public static final int SERVER_NUM = 0x3;
		/** 交流群模式 */
		public static final int ALVIVIA = 0x4;
		/** 提醒群模式 */
		public static final int REMIND = 0x5;
		/** 邮件群模式 */
		public static final int EMAIL = 0x6;
		/** 部门群模式 */
		public static final int DEPT = 0x7;
		/** 新闻群模式 */
		public static final int SITE = 0x8;
		/** 网络会诊模式 */
		public static final int CONSULTATION = 10;
		/** 家长畅议模式*/
		public static final int PARENTDOC = 25;
		
	}

	/** 成员的类型 */
	public interface MemberType {
		/** 减少成员 */
		public static final int DEL_MEMBER = 0x0;
		/** 增加成员 */
		public static final int ADD_MEMBER = 0xffffffff;//即-1
		
		/** 基础成员 */
		public static final int KEY_MEMBER = 0x1;
		/** 普通成员 */
		public static final int GENERAL_MEMBER = 0x2;
		/** 部门成员 */
		public static final int DEPT_MEMBER = 0x3;
		/** 新闻号组用成员 */
		public static final int SITE_MEMBER = 0x4;
		/** 微信成员 */
		public static final int WX_MEMBER = 0x5;	
		/**微信号成员*/
		public static final int WXS_MEMBER = 0x6;
		/** 服务号成员*/
		public static final int SERV_MEMBER = 0x7;
		/** 自动用成员*/
		public static final int AUTO_MEMBER = 0x8;
		
	}
}
