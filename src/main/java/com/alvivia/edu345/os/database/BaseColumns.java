/*
 * Holds the constants for the app's content provider: URI-matcher codes, the authority, table
 * names, content URIs and nested interfaces naming each table's columns. TABLENAMES and uris are
 * parallel arrays in one order, and the matcher code blocks follow that same order. A table's
 * position therefore ties its name, URI and codes together. The column interfaces give allColumns
 * arrays whose positions are marked as read indexes, plus small columnsIndex sets.
 */
package com.alvivia.edu345.os.database;

import android.net.Uri;
import android.provider.SyncStateContract;

/**
 * SyncStateContract.Columns extends android.provider.BaseColumns, so this interface inherits _ID;
 * that is why the arrays below can name BaseColumns._ID through it.
 */
public interface BaseColumns extends SyncStateContract.Columns {

    // UriMatcher常量,如果ContentProvider又要使用别的URI，就的在这里加了
    public static final int ACCOUNT_CODE = 0;
    /**
     * Each table owns a block of 4096 codes starting at its TABLENAMES index times 1 << 12; within
     * a block, +0 is the _CODE form, +1 the _ID form and +2 the _ITEM form.
     */
    public static final int ACCOUNT_ID = 1;
    public static final int ACCOUNT_ITEM = 2;
    /**
     * 1 << 12 is 4096, block 1, matching "owner" at position 1 of TABLENAMES.
     */
    public static final int OWNER_CODE = 1 << 12;
    /**
     * Offsets 0 to 2 sit far below the 4096 block size, so codes of different tables can never
     * collide.
     */
    public static final int OWNER_ID = (1 << 12) + 1;
    public static final int OWNER_ITEM = (1 << 12) + 2;
    /**
     * 1 << 13 is 8192, block 2, matching tb_chat.
     */
    public static final int CHAT_CODE = 1 << 13;
    public static final int CHAT_ID = (1 << 13) + 1;
    public static final int CHAT_ITEM = (1 << 13) + 2;
    /**
     * 8192 + 4096 = 12288 is block 3; GROUP_ITEM is 12290, and 12290 >> 12 gives 3, the position
     * of tb_group in TABLENAMES.
     */
    public static final int GROUP_CODE = (1 << 13) + (1 << 12);
    public static final int GROUP_ID = (1 << 13) + (1 << 12) + 1;
    public static final int GROUP_ITEM = (1 << 13) + (1 << 12) + 2;
    /**
     * 1 << 14 is 16384, block 4, matching tb_session.
     */
    public static final int SESSION_CODE = 1 << 14;
    public static final int SESSION_ID = (1 << 14) + 1;
    public static final int SESSION_ITEM = (1 << 14) + 2;
    /**
     * 16384 + 4096 = 20480, block 5, matching the friend table.
     */
    public static final int FRIEND_CODE = (1 << 14) + (1 << 12);
    public static final int FRIEND_ID = (1 << 14) + (1 << 12) + 1;
    public static final int FRIEND_ITEM = (1 << 14) + (1 << 12) + 2;
    /**
     * 16384 + 8192 = 24576, block 6; another table would take 7 << 12 = 28672 and go at position 7
     * of both TABLENAMES and uris to keep the pattern.
     */
    public static final int SENSITIVE_CODE = (1 << 14) + (1 << 13);
    public static final int SENSITIVE_ID = ((1 << 14) + (1 << 13) + 1);
    public static final int SENSITIVE_ITEM = (1 << 14) + (1 << 13) + 2;
    /**
     * Host part of every content URI below; the content resolver routes these URIs to the provider
     * that declares this authority.
     */
    public static final String AUTHORITY = "com.alvivia.edu345.os.provider";
    // ---------以下为表相关常量----------
    public static final String TN_ACCOUNT = "account";
    public static final String TN_OWNER = "owner";
    public static final String TN_CHAT = "tb_chat";
    public static final String TN_GROUP = "tb_group";
    public static final String TN_SESSION = "tb_session";
    public static final String TN_FRIEND = "tb_firend";
    public static final String TN_SENSITIVE_WORD = "tb_sensitive";
    /**
     * Order matters: the URIs below are built by index into this array, and the code blocks above
     * follow the same sequence.
     */
    public static final String[] TABLENAMES = {TN_ACCOUNT, TN_OWNER, TN_CHAT,
            TN_GROUP, TN_SESSION, TN_FRIEND, TN_SENSITIVE_WORD};
    public static final Uri ACCOUNT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLENAMES[0]);
    public static final Uri OWNER_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLENAMES[1]);
    public static final Uri CHAT_URI = Uri.parse("content://" + AUTHORITY + "/"
            + TABLENAMES[2]);
    public static final Uri GROUP_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLENAMES[3]);
    public static final Uri SESSION_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLENAMES[4]);
    public static final Uri FRIEND_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLENAMES[5]);
    public static final Uri SENSITIVE_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLENAMES[6]);
    /**
     * Parallel to TABLENAMES, so uris[i] addresses table TABLENAMES[i].
     */
    public static final Uri[] uris = {ACCOUNT_URI, OWNER_URI, CHAT_URI,
            GROUP_URI, SESSION_URI, FRIEND_URI, SENSITIVE_URI};
    // ---------表相关常量--------------

    interface BasicColumns {

        public static final String CACHE_USER_CODE = "_cache_user_code"; // 用来将缓存的数据控制在一个人之间

        public static final String LOCAL_SHOW = "local_show";

        public static final String LOCAL_SORT = "local_sort";

    }

    /**
     * Interfaces extending this one, UserColumns and SensiviteColumns, also get the cache-user,
     * show and sort names from BasicColumns.
     */
    interface SyncColumns extends BasicColumns {
        public static final String USERID = "userID"; // 用来将缓存的数据控制在一个人之间

        public static final String AUTH_ERROR_CODE = "conflict_code";

        public static final String ORGID = "item_org"; // 用来将缓存的数据控制在一个组织之间

        public static final String ITEMFLAG = "item_flag"; // 用来记录App端做删改的项目，便于上传

        public static final String ITEMDEL = "item_del"; // 用来标示是否删除

        public static final String ITEMVERSION = "item_upgver"; // 本地储存记录了服务器的最新版本号

        public static final String ITEMCONFLICT = "item_conflict";

        public static final String ITEMNO = "item_no";

        public static final String ITEMFIRSTDATE = "item_firstdate";

        public static final String ITEMLASTDATE = "item_lastdate";

    }

    /**
     * Through SyncColumns and BasicColumns these names can use USERID, ORGID, ITEMFIRSTDATE and
     * the rest unqualified, as allColumns does.
     */
    interface UserColumns extends SyncColumns {
        public static final String WEBSEVSITE = "webSrvSite";

        public static final String CONNSTR = "connectionString";

        public static final String SESSIONID = "sessionId";

        public static final String USERNAME = "userName";

        public static final String USERPWD = "userPwd";

        public static final String USERIMAGE = "userImage";

        public static final String USERLOCALIMAGE = "userLocalImage";

        public static final String USERMAIL = "userMail";

        public static final String USERCOMMAIL = "userComMail";

        public static final String USERPHONE = "userPhone";

        public static final String USERTYPE = "userType";

        public static final String USERSTA = "userSta";

        public static final String USERLOGIN = "userLogin";

        public static final String USERSPACE = "userSpace";

        public static final String ORGSPACE = "orgSpace";

        public static final String PAGEROWS = "pageRows";

        public static final String ITEM_ORG_LOGO = "item_orglogo";

        public static final String ITEM_BACKGROUND = "item_background";

        public static final String ITEM_WELCOME = "item_welcome";

        public static final String COMPANY_NAME = "company_name";

        public static final String SYNC_MAN_TIME = "sync_man_time";

        public static final String SYNC_NOTE_TIME = "sync_note_time";

        public static final String SYNC_CUSTOM_TIME = "sync_custom_time";

        public static final String SYNC_COMMENT_TIME = "sync_comment_time";

        public static final String SYNC_DIR_TIME = "sync_dir_time";

        public static final String ATTACH_SERV_CENTER = "attach_serv_center";

        public static final String MSG_SERV_CENTER = "msg_serv_center";

        public static final String IN_COMPANY_NAME = "in_company_name";

        public static final String IN_COMPANY_ID = "in_company_id";

        public static final String USER_DEPT_ID = "user_dept_id";

        public static final String USER_DEPT_NAME = "user_dept_name";

        /**
         * Positions are the read indexes marked beside each entry, 29 names from 0 to 28;
         * inserting an entry shifts every later index. Not every constant of this interface is
         * listed, so a projection built from this array leaves out the SYNC_ timestamps, the
         * service centers and USER_DEPT-free extras such as CACHE_USER_CODE.
         */
        public static final String[] allColumns = {BaseColumns._ID, // 0
                SESSIONID, // 1
                ORGID, // 2
                USERID, // 3
                USERNAME, // 4
                USERPWD, // 5
                ORGSPACE, // 6
                USERSPACE, // 7
                USERMAIL, // 8
                USERPHONE, // 9
                USERTYPE, // 10
                USERSTA, // 11
                PAGEROWS, // 12
                USERCOMMAIL, // 13
                USERLOGIN, // 14
                USERIMAGE, // 15
                ITEM_ORG_LOGO, // 16
                ITEM_BACKGROUND, // 17 nw
                ITEM_WELCOME, // 18,nw
                COMPANY_NAME,// 19,
                USERLOCALIMAGE, // 20
                CONNSTR, // 21
                WEBSEVSITE, // 22
                ITEMFIRSTDATE, // 23,本地数据储存时间
                ITEMLASTDATE, // 本地数据更新时间 24
                IN_COMPANY_NAME, // 25 nw
                IN_COMPANY_ID, // 26 nw
                USER_DEPT_ID, // 27 nw
                USER_DEPT_NAME, // 28 nw

        };

        /**
         * Mixes USERID and USERNAME with CACHE_USER_CODE, the last inherited from BasicColumns.
         */
        public static final String[] columnsIndex = {USERID, USERNAME,
                CACHE_USER_CODE};

    }

    /**
     * Stands alone, extending no other column interface, so chat rows carry none of the userID or
     * item_ sync names.
     */
    interface ChatColumns {

        public static final String MSG_FIRSTDATE = "message_firstdate";

        public static final String MSG_LASTDATE = "message_lastdate";

        public static final String MSG_LOCAL_PATH = "msg_local_path";

        public static final String MSG_STAMP = "message_stamp";

        public static final String MSG_ID = "message_id";

        public static final String MSG_FROM = "message_from";

        public static final String MSG_FROMNAME = "message_fromname";

        public static final String MSG_FROMTYPE = "message_fromtype";

        public static final String MSG_BODY = "message_body";

        public static final String MSG_FROMORG = "message_fromorg";

        public static final String MSG_TYPE = "message_type";

        public static final String MSG_STA = "message_sta";

        public static final String MSG_SEND_STA = "msg_send_sta";

        public static final String MSG_WEBSRV = "message_websrv";

        public static final String MSG_EXT = "message_ext";

        public static final String MSG_IMPORTANT = "message_important";

        public static final String MSG_GROUPID = "message_groupid";

        public static final String MSG_TO = "message_to";

        public static final String MSG_FROM_PHOTO = "message_fromphoto";

        public static final String MSG_TOTYPE = "message_totype";

        public static final String MSG_TOORG = "message_toorg";

        public static final String MSG_UNREAD = "message_unread";

        /**
         * Twenty-two names from 0 to 21; the order differs from the declarations above (MSG_STAMP
         * and MSG_LOCAL_PATH sit near the end), so indexes follow this array, not the declaration
         * order.
         */
        public static final String[] allColumns = {BaseColumns._ID, // 0
                MSG_ID, // 1
                MSG_FROM, // 2
                MSG_FROMNAME, // 3
                MSG_FROMTYPE, // 4
                MSG_FROMORG, // 5
                MSG_BODY, // 6
                MSG_TYPE, // 7
                MSG_STA, // 8
                MSG_SEND_STA, // 9
                MSG_WEBSRV, // 10
                MSG_EXT, // 11
                MSG_IMPORTANT, // 12
                MSG_GROUPID, // 13
                MSG_TO, // 14
                MSG_FROM_PHOTO, // 15
                MSG_TOTYPE, // 16
                MSG_TOORG, // 17
                MSG_STAMP, // 18
                MSG_LOCAL_PATH, // 19
                MSG_FIRSTDATE, // 20
                MSG_LASTDATE // 21
        };

        public static final String[] columnsIndex = {MSG_ID, MSG_GROUPID};

    }

    interface GroupColumns {

        public static final String GROUP_ID = "group_id";

        public static final String GROUP_NAME = "group_name";

        public static final String GROUP_ALIAS = "group_alias";

        public static final String GROUP_TYPE = "group_type";

        public static final String GROUP_FLAG = "group_flag";

        public static final String GROUP_QRCODE = "group_qrcode";

        public static final String GROUP_LIMIT = "group_limit";

        public static final String GROUP_PHOTO = "group_photo";

        public static final String GROUP_MICRO_COMMUNITY = "group_microcommunity";

        public static final String GROUP_PROJECT = "group_project";

        public static final String GROUP_OWN = "group_own";

        public static final String GROUP_ORG = "group_org";

        public static final String GROUP_COUNT = "group_memberscount";

        public static final String GROUP_GRADE = "group_grade";

        public static final String GROUP_LOCAL_IMG = "group_local_img";

        public static final String GROUP_THUM_IMG = "group_thum_img";

        public static final String GROUP_OFFPUSH = "group_offpush";

        public static final String GROUP_ISOWN = "group_isown";

        public static final String GROUP_ANONYMOUS = "group_anonymous";

        public static final String GROUP_LASTCUSTOMER = "group_lastcustomer";

        public static final String GROUP_CITY = "group_city";

        public static final String GROUP_COMMUNITYTYPE = "group_communitytype";

        public static final String GROUP_PUBLIC = "group_public";

        public static final String GROUP_STA = "group_sta";

        public static final String GROUP_FIRSTDATE = "group_firstdate";

        public static final String GROUP_LASTDATE = "group_lastdate";

        /**
         * Twenty-five names from 0 to 24; it leaves out GROUP_GRADE and GROUP_OFFPUSH, which
         * allColumns includes.
         */
        public static final String[] serverColumns = {BaseColumns._ID, // 0
                GROUP_ID, // 1
                GROUP_NAME, // 2
                GROUP_ALIAS, // 3
                GROUP_TYPE, // 4
                GROUP_FLAG, // 5
                GROUP_QRCODE, // 6
                GROUP_LIMIT, // 7
                GROUP_PHOTO, // 8
                GROUP_MICRO_COMMUNITY, // 9
                GROUP_PROJECT, // 10
                GROUP_OWN, // 11
                GROUP_ORG, // 12
                GROUP_COUNT, // 13
                GROUP_ISOWN, // 14
                GROUP_ANONYMOUS, // 15
                GROUP_LASTCUSTOMER, // 16
                GROUP_CITY, // 17
                GROUP_COMMUNITYTYPE, // 18
                GROUP_PUBLIC, // 19
                GROUP_STA, // 20
                GROUP_LOCAL_IMG, // 21
                GROUP_THUM_IMG, // 22
                GROUP_FIRSTDATE, // 23
                GROUP_LASTDATE, // 24
        };

        /**
         * Twenty-seven names; GROUP_GRADE and GROUP_OFFPUSH take 14 and 15, so from GROUP_ISOWN on
         * every index is two higher than in serverColumns, for example GROUP_ISOWN is 14 there and
         * 16 here. A column index must come from the same array used to build the projection.
         */
        public static final String[] allColumns = {BaseColumns._ID, // 0
                GROUP_ID, // 1
                GROUP_NAME, // 2
                GROUP_ALIAS, // 3
                GROUP_TYPE, // 4
                GROUP_FLAG, // 5
                GROUP_QRCODE, // 6
                GROUP_LIMIT, // 7
                GROUP_PHOTO, // 8
                GROUP_MICRO_COMMUNITY, // 9
                GROUP_PROJECT, // 10
                GROUP_OWN, // 11
                GROUP_ORG, // 12
                GROUP_COUNT, // 13
                GROUP_GRADE, // 14
                GROUP_OFFPUSH, // 15
                GROUP_ISOWN, // 16
                GROUP_ANONYMOUS, // 17
                GROUP_LASTCUSTOMER, // 18
                GROUP_CITY, // 19
                GROUP_COMMUNITYTYPE, // 20
                GROUP_PUBLIC, // 21
                GROUP_STA, // 22
                GROUP_LOCAL_IMG, // 23
                GROUP_THUM_IMG, // 24
                GROUP_FIRSTDATE, // 25
                GROUP_LASTDATE, // 26
        };

        public static final String[] columnsIndex = {GROUP_ID, GROUP_NAME};

    }

    /**
     * Declares member column names only, with no allColumns or columnsIndex array of its own.
     */
    interface GroupMemberColumns {
        public static final String MEMBERS_GROUPID = "members_groupid";

        public static final String MEMBERS_ID = "members_id";

        public static final String MEMBERS_REMARK = "members_remark";

        public static final String MEMBERS_NAME = "members_name";

        public static final String MEMBERS_PHOTO = "members_photo";

        public static final String MEMBERS_STA = "members_sta";

        public static final String MEMBERS_ORG = "members_org";

        public static final String MEMBERS_SYSTEM = "members_system";

        public static final String MEMBERS_WECHATKEY = "members_wechatkey";

        public static final String MEMBERS_TYPE = "members_type";

        public static final String MEMBERS_FIRSTDATE = "members_firstdate";

        public static final String MEMBERS_USER = "members_user";

        public static final String MEMBERS_LASTDATE = "members_lastdate";
    }

    /**
     * Does not extend SyncColumns, so its ITEMLASTDATE and ITEMFIRSTDATE hold their own values
     * ("friends_lastdate", "friends_firstdate"), distinct from the item_ names; qualify them by
     * interface when both are in scope.
     */
    interface FriendColumns {
        /**
         * FRIEND_ID maps to friends_goodid while USER_ID maps to friends_id.
         */
        public static final String FRIEND_ID = "friends_goodid";

        public static final String USER_ID = "friends_id";

        public static final String USER_ORG = "friends_org";

        public static final String FRIEND_STA = "friends_sta";

        public static final String FRIEND_PHOTO = "friends_photo";

        public static final String FRIEND_NAME = "friends_name";

        public static final String FRIEND_ORG = "friends_goodorg";

        public static final String ITEMLASTDATE = "friends_lastdate";

        public static final String FRIEND_WEBSRV = "friends_websrv";

        public static final String ITEMFIRSTDATE = "friends_firstdate";

        public static final String INVITE_DESC = "friends_invite";

        public static final String DATUM_COUNT = "datum_count";

        public static final String DATUM_TYPE = "datum_type";

        public final static String[] columnsIndex = {FRIEND_ID, USER_ID};

        /**
         * Unlike the other allColumns arrays it has no _ID entry, so USER_ID is index 0 and the 13
         * names run to 12.
         */
        public final static String[] allColumns = {USER_ID, // 0
                USER_ORG, // 1
                FRIEND_STA, // 2
                FRIEND_PHOTO,// 3
                FRIEND_NAME,// 4
                FRIEND_ID, // 5
                FRIEND_ORG, // 6
                ITEMLASTDATE, // 7
                FRIEND_WEBSRV, // 8
                ITEMFIRSTDATE, // 9
                INVITE_DESC, // 10
                DATUM_COUNT, // 11
                DATUM_TYPE, // 12
        };
    }

    /**
     * Session names are prefixed with an underscore, so SESSION_ID ("_sid") is a separate column
     * from the inherited _ID.
     */
    interface SessionColumns {
        public static final String SESSION_ID = "_sid";

        public static final String SESSION_NAME = "_sname";

        public static final String SESSION_PHOTO = "_sphoto";

        public static final String SESSION_GROUP_ID = "_group_id";

        public static final String SESSION_FROM_ID = "_from_id";

        public static final String SESSION_TYPE = "_stype";

        public static final String SESION_GROUP_TYPE = "_group_type";

        public static final String SESSION_GROUP_GRADE = "_group_grade";

        public static final String UN_READ_MSG = "un_read_msg";

        public static final String MSG_TXT = "msg_txt";

        public static final String MSG_COUNT = "msg_count";

        public static final String CREATE_TIME = "create_time";

        public static final String UPDATE_TIME = "update_time";

        public static final String[] columnsIndex = {SESSION_ID,
                SESSION_GROUP_ID};

        /**
         * Fourteen names from 0 to 13, with _ID first.
         */
        public final static String[] allColumns = {BaseColumns._ID, // 0
                SESSION_ID, // 1
                SESSION_GROUP_ID, // 2
                SESSION_NAME,// 3
                SESSION_PHOTO,// 4
                SESSION_GROUP_GRADE, // 5
                SESSION_FROM_ID, // 6
                SESION_GROUP_TYPE, // 7
                SESSION_TYPE, // 8
                UN_READ_MSG, // 9
                MSG_TXT, // 10
                MSG_COUNT, // 11
                CREATE_TIME, // 12
                UPDATE_TIME, // 13
        };
    }

    /**
     * Adds item_name and item_id to every name inherited from SyncColumns and BasicColumns.
     */
    interface SensiviteColumns extends SyncColumns {

        public static final String ITEM_NAME = "item_name";

        public static final String ITEM_ID = "item_id";
    }

}
