package com.alvivia.edu345.os.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "edu345";//数据库名
    private static final int VERSION = 1;//版本号

    public SQLHelper(Context context, String name,
                     SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public SQLHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public SQLHelper(Context context, String name) {
        super(context, name, null, VERSION);
    }

    public SQLHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 建表
        createAccountTable(db);// 用户表
        createChatTable(db);// 聊天表
        createSessionTable(db);// 会话表
        createFriendTable(db);// 好友表
        createGroupTable(db);// 群表
        createSensitiveTable(db);//敏感库
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 用户表
     *
     * @param db
     */
    private void createAccountTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("create table ");
        sql.append("account").append("(");
        sql.append("_id").append(" integer primary key autoincrement,");
        sql.append("sessionId").append(" nvarchar(50),");
        sql.append("item_org").append(" nvarchar(32),");
        sql.append("_cache_user_code").append(" nvarchar(32),");
        sql.append("userID").append(" nvarchar(50),");
        sql.append("orgSpace").append(" long,");
        sql.append("userSpace").append(" long,");
        sql.append("connectionString").append(" nvarchar(100),");
        sql.append("webSrvSite").append(" nvarchar(30),");
        sql.append("userName").append(" nvarchar(30),");
        sql.append("userPwd").append(" nvarchar(30),");
        sql.append("userPhone").append(" nvarchar(11),");
        sql.append("company_name").append(" nvarchar(50),");
        sql.append("userComMail").append(" nvarchar(50),");
        sql.append("userImage").append(" nvarchar(50),");
        sql.append("userLocalImage").append(" nvarchar(50),");
        sql.append("userLogin").append(" nvarchar(30),");
        sql.append("userMail").append(" nvarchar(50),");
        sql.append("pageRows").append(" nvarchar(3),");
        sql.append("userSta").append(" integer,");
        sql.append("userType").append(" nvarchar(50),");
        sql.append("item_upgver").append(" nvarchar(50),");
        sql.append("item_conflict").append(" integer default 0,");
        sql.append("in_company_id").append(" nvarchar(50),");
        sql.append("in_company_name").append(" nvarchar(50),");
        sql.append("user_dept_id").append(" nvarchar(50),");
        sql.append("user_dept_name").append(" nvarchar(50),");
        sql.append("item_orglogo").append(" nvarchar(255),");
        sql.append("item_background").append(" nvarchar(50),");
        sql.append("item_welcome").append(" nvarchar(255),");
        sql.append("msg_serv_center").append(" nvarchar(50),");
        sql.append("attach_serv_center").append(" nvarchar(50),");
        sql.append("sync_comment_time").append(" nvarchar(50),");
        sql.append("sync_custom_time").append(" nvarchar(50),");
        sql.append("sync_dir_time").append(" nvarchar(50),");
        sql.append("sync_man_time").append(" nvarchar(50),");
        sql.append("sync_note_time").append(" nvarchar(50),");
        sql.append("item_firstdate").append(" datetime,");
        sql.append("item_lastdate").append(" datetime");
        sql.append(")");
        db.execSQL(sql.toString());
        createColumnsIndex("account",
                BaseColumns.UserColumns.columnsIndex, db);
    }

    /**
     * 会话
     *
     * @param db
     */
    private void createSessionTable(SQLiteDatabase db) {

        StringBuilder sql = new StringBuilder("create table ");
        sql.append("tb_session").append("( ");
        sql.append("_id").append(" integer primary key autoincrement,");
        sql.append("_sid").append(" nvarchar(50),");
        sql.append("_cache_user_code").append(" nvarchar(32),");
        sql.append("_stype").append(" integer,");
        sql.append("_group_id").append(" nvarchar(50),");
        sql.append("_from_id").append(" nvarchar(50),");
        sql.append("_group_type").append(" integer,");
        sql.append("_group_grade").append(" integer default 0,");
        sql.append("_sname").append(" nvarchar(255),");
        sql.append("_sphoto").append(" nvarchar(255),");
        sql.append("msg_txt").append(" text,");
        sql.append("msg_count").append(" integer,");
        sql.append("un_read_msg").append(" integer,");
        sql.append("create_time").append(" datetime,");
        sql.append("update_time").append(" datetime ");
        sql.append(")");
        db.execSQL(sql.toString());
        createColumnsIndex("tb_session",
                BaseColumns.SessionColumns.columnsIndex, db);

    }

    /**
     * 群
     *
     * @param db
     */
    private void createGroupTable(SQLiteDatabase db) {

        StringBuilder sql = new StringBuilder("create table ");
        sql.append("tb_group").append("( ");
        sql.append("_id").append(" integer primary key autoincrement,");
        sql.append("group_id").append(" nvarchar(50),");
        sql.append("_cache_user_code").append(" nvarchar(32),");
        sql.append("group_name").append(" nvarchar(50),");
        sql.append("group_alias").append(" nvarchar(50),");

        sql.append("group_org").append(" nvarchar(50),");
        sql.append("group_own").append(" nvarchar(50),");
        sql.append("group_type").append(" integer,");
        sql.append("group_grade").append(" integer default 0,");
        sql.append("group_anonymous").append(" integer,");
        sql.append("group_microcommunity").append(" integer default 0,");
        sql.append("group_communitytype").append(" integer default 0,");
        sql.append("group_city").append(" nvarchar(255),");
        sql.append("group_memberscount").append(" integer default 1,");
        sql.append("group_flag").append(" integer,");
        sql.append("group_lastcustomer").append(" nvarchar(50),");
        sql.append("group_limit").append(" integer default 500,");
        sql.append("group_offpush").append(" integer default 0,");
        sql.append("group_photo").append(" nvarchar(255),");
        sql.append("group_project").append(" integer,");
        sql.append("group_public").append(" integer,");
        sql.append("group_qrcode").append(" nvarchar(255),");
        sql.append("group_isown").append(" integer default(1),");
        sql.append("group_sta").append(" integer default(1),");
        sql.append("group_thum_img").append(" nvarchar(255),");
        sql.append("group_local_img").append(" nvarchar(255),");

        sql.append("group_firstdate").append(" datetime,");
        sql.append("group_lastdate").append(" datetime ");
        sql.append(")");
        db.execSQL(sql.toString());
        createColumnsIndex("tb_group",
                BaseColumns.GroupColumns.columnsIndex, db);
    }

    /**
     * 聊天表
     *
     * @param db
     */
    private void createChatTable(SQLiteDatabase db) {

        StringBuilder sql = new StringBuilder("create table ");
        sql.append("tb_chat").append("( ");
        sql.append("_id").append(" integer primary key autoincrement,");
        sql.append("message_id").append(" nvarchar(50),");
        sql.append("message_groupid").append(" nvarchar(50),");
        sql.append("_cache_user_code").append(" nvarchar(32),");
        sql.append("message_from").append(" nvarchar(50),");
        sql.append("message_fromname").append(" nvarchar(50),");
        sql.append("message_fromorg").append(" nvarchar(50),");
        sql.append("message_fromphoto").append(" nvarchar(50),");
        sql.append("message_fromtype").append(" nvarchar(1) default '1',");
        sql.append("message_body").append(" text,");
        sql.append("message_ext").append(" text,");
        sql.append("message_important").append(" integer default 0,");
        sql.append("msg_local_path").append(" nvarchar(255),");
        sql.append("msg_send_sta").append(" integer default 1,");
        sql.append("message_sta").append(" integer,");
        sql.append("message_unread").append(" integer,");
        sql.append("message_websrv").append(" nvarchar(255),");
        sql.append("message_to").append(" nvarchar(50),");
        sql.append("message_stamp").append(" nvarchar(50),");
        sql.append("message_toorg").append(" nvarchar(50),");
        sql.append("message_totype").append(" nvarchar(1) default '1',");
        sql.append("message_type").append(" integer,");
        sql.append("message_firstdate").append(" datetime,");
        sql.append("message_lastdate").append(" datetime");
        sql.append(")");
        db.execSQL(sql.toString());
        createColumnsIndex("tb_chat",
                BaseColumns.ChatColumns.columnsIndex, db);

    }

    /**
     * 好友
     *
     * @param db
     */
    private void createFriendTable(SQLiteDatabase db) {

        StringBuilder sql = new StringBuilder("create table ");
        sql.append("tb_firend").append("(");
        sql.append("_id").append(" integer primary key autoincrement,");
        sql.append("friends_id").append(" nvarchar(50),");
        sql.append("_cache_user_code").append(" nvarchar(32),");
        sql.append("friends_goodid").append(" nvarchar(50),");
        sql.append("friends_goodorg").append(" nvarchar(50),");
        sql.append("friends_name").append(" nvarchar(30),");
        sql.append("friends_photo").append(" nvarchar(255),");
        sql.append("friends_org").append(" nvarchar(50),");
        sql.append("datum_count").append(" integer default 0,");
        sql.append("datum_type").append(" integer default 0,");
        sql.append("friends_sta").append(" integer default 0 ,");
        sql.append("friends_invite").append(" nvarchar(255) ,");
        sql.append("friends_websrv").append(" nvarchar(100),");
        sql.append("friends_lastdate").append(" datetime,");
        sql.append("friends_firstdate").append(" datetime");
        sql.append(")");
        db.execSQL(sql.toString());
        createColumnsIndex("tb_firend",
                BaseColumns.FriendColumns.columnsIndex, db);
    }

    /**
     * 敏感词表
     *
     * @param db
     */
    private void createSensitiveTable(SQLiteDatabase db) {

        StringBuilder sql = new StringBuilder("create table ");
        sql.append("tb_sensitive").append("(");
        sql.append("_id").append(" integer primary key autoincrement,");
        sql.append("_cache_user_code").append(" nvarchar(32),");
        sql.append("item_id").append(" nvarchar(50),");
        sql.append("item_name").append(" nvarchar(50)");
        sql.append(")");
        db.execSQL(sql.toString());
        createColumnsIndex("tb_sensitive", new String[] {
                BaseColumns.SensiviteColumns.ITEM_ID, BaseColumns.SensiviteColumns.ITEM_NAME}, db);
    }

    /**
     * 创建索引
     *
     * @param tableName
     * @param column
     * @param db
     */
    private void createIndex(String tableName, String column, SQLiteDatabase db) {
        StringBuilder index = new StringBuilder();
        index.append(" drop index if exists ").append(tableName).append("_").append(column);
        db.execSQL(index.toString());
        index = new StringBuilder();
        index.append(" create index if not exists ").append(tableName).append("_").append(column);
        index.append(" on ").append(tableName).append("(").append(column).append(");");
        db.execSQL(index.toString());

    }

    private void createColumnsIndex(String tableName, String[] columns, SQLiteDatabase db) {
        if (columns != null) {
            for (int i = 0; i < columns.length; i++) {
                createIndex(tableName, columns[i], db);
            }
        }
    }
}
