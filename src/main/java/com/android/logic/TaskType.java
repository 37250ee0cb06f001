/*
 * Integer codes that name each kind of client–server task, one constant per request or result. All
 * values are distinct. Codes 0 to 28 run in declaration order; after that the values are out of
 * order and leave gaps.
 */
package com.android.logic;

/**
 * 客户端与服务器任务类型的定义
 */
public class TaskType {

    /**
     * Codes 0 through 28 are consecutive and follow their declaration order.
     */
    public static final int TS_EXAM_SEARCH_INIT = 0;// 初始化考试

    public static final int TS_EXAM_SEARCH_NET_MORE = 1;// 初始化考试 网络

    // 科目大类，课程题库树的时候用
    public static final int TS_EXAM_SEARCH_COURSECLASS = 2; // 获得题库大类

    // 科目小类，课程题库树的时候用
    public static final int TS_EXAM_SEARCH_COURSESUBCLASS = 3; // 获得题库小类

    public static final int TS_EXAM_SEARCH_COURSE = 4;// 获得题库列表

    public static final int TS_EXAM_CHECKUSERNAME = 5;// 验证用户名是否已经存在

    public static final int TS_EXAM_REGUSER = 6;// 注册用户

    public static final int TS_EXAM_CHECKEMAIL = 7;// 验证邮箱

    public static final int TS_EXAM_LOGINUSER = 8;// 用户登陆

    public static final int TS_EXAM_DELETEUSER = 9;// 删除用户

    public static final int TS_EXAM_SENDFEEDBACK = 10;// 发送反馈

    public static final int TS_EXAM_LOCATION = 11;// 定位

    public static final int TS_EXAM_UPDATEUSERINFO = 12;// 更新用户信息

    public static final int TS_EXAM_GETUSERINFO = 13;// 获得用户信息

    public static final int TS_SERIAL_REGISTCOURSE = 14;// 注册序列号

    public static final int TS_SERIAL_CHECK = 15;// 检查序列号

    public static final int TS_SERIAL_GETVALIDATE = 16;// 获取体验产品使用期限

    public static final int TS_EXAM_UPDATEUSERINFO_SUCCESS = 17;// 修改用户信息成功

    public static final int TS_EXAM_GETINITIALIZEDATA = 18;// 初始化数据

    public static final int TS_EXAM_SEARCH_DOWNLOAD = 19;// 试题包下载

    public static final int TS_EXAM_SUBMITSCORE = 20;// 提交成绩

    public static final int TS_EXAM_GETEXAMRANK = 21;// 获得考试排名

    public static final int TS_EXAM_GET_FOCUS = 22;// 获得焦点事件

    public static final int TS_EXAM_GET_ANNOUNCE = 23;// 获得最新公告

    public static final int TS_EXAM_FINDMORE_NEWEXAM = 24;// 获得最新考试
    public static final int TS_EXAM_CHECKPASSWORD = 25;// 验证密码是否正确
    public static final int TS_EXAM_CHANGEPASSWORD = 26;// 修改密码
    /**
     * Shares its description with code 127, which by its comment recovers the password by phone.
     * The two stay separate codes.
     */
    public static final int TS_EXAM_FORGETPASSWORD = 27;// 找回密码
    public static final int TS_SERIAL_LOADCOURSETYPE = 28;// 加载课程类别列表

    /**
     * From here on the values are not in declaration order and skip numbers such as 29, 30, 32,
     * 36, 37 and 40. Any new code must be checked against the whole list, since a duplicate value
     * would make two task kinds indistinguishable.
     */
    public static final int TS_EBBINGHAUS_LOADLIST = 41;// 加载遗忘曲线的列表

    public static final int TS_EXAM_LOGINON = 38;// 单击用户登录事件——————登陆成功

    public static final int TS_EXAM_LOGINOFF = 39;// 单击用户登录事件——————登陆失败

    /**
     * Code 33 and code 43 form a pair. According to its comment, 43 returns only the status
     * without the text.
     */
    public static final int TS_EXAM_GETUSERSTATUSMEMO = 33;// 获得登陆状态和登陆说明文字

    public static final int TS_EXAM_GETUSERSTATUSMEMO1 = 43;// 获得登陆状态和登陆说明文字(只获得登陆状态,不包括提示文字)

    public static final int TS_SERIAL_LOADSERIALTYPE = 44;// 加载序列号授权类型

    public static final int TS_EXAM_SEARCH_WRITENOTE = 31;// 用户操作记录

    public static final int TS_EXAM_SEARCH_SUBJECT = 34;

    public static final int TS_EXAM_SEARCH_FAVORITES = 35;// 收藏夹

    public static final int TS_EXAM_CHECKFORDOWNLOAD_COURSE = 50;// 科目下载的验证

    public static final int TS_EXAM_DOWNLOAD_CHAPTER = 51;// 章节下载

    public static final int TS_EXAM_DOWNLOAD_OUTLINE = 52;// 提纲下载

    public static final int TS_EXAM_DOWNLOAD_SUBJECT = 53;// 科目下载

    /**
     * Declared before 55. Both carry the same description but keep separate values, one for exam
     * mode and one for test mode.
     */
    public static final int TS_EXAM_EXAM_LOADSUBJECT = 56;// 加载科目

    public static final int TS_EXAM_TEST_LOADSUBJECT = 55;// 加载科目

    public static final int TS_EXAM_SEARCH_SUBJECTLIST = 57;// 加载树形科目列表

    public static final int TS_EXAM_SEARCH_SELECTSUBJECT = 58;// 树形科目列表

    public static final int TS_EXAM_SEARCH_CHAPTER = 61;// 搜索章节

    public static final int TS_EXAM_SEARCH_OUTLINE = 62;// 搜索提纲

    public static final int TS_EXAM_VIEW_OUTLINE = 63;// 加载提纲

    public static final int TS_EXAM_GETCHAPTERNAME = 64;// 获得章节名称

    public static final int TS_CREATEPAPER_SEARCH_SUBJECTTYPES = 65;// 加载试题类别

    public static final int TS_CREATEPAPER_SEARCH_CHAPTERTLIST = 66;// 加载章节列表

    public static final int TS_PAPER_SEARCH_LIST = 67;// 列出试卷

    /**
     * Sits far above the other codes, apart from 27, which has the same description.
     */
    public static final int TS_EXAM_FORGETPASSWORD_PHONE = 127;// 找回密码

    public static final int TS_EXCHANGE_DOWNLOAD = 71;// 下载交流内容

    public static final int TS_EXCHANGE_UPLOAD = 72;// 上传交流内容

    public static final int TS_EXCHANGE_UPLOADWRITEDATA = 73;// 修改交流数据

    public static final int TS_EXAM_SEARCH_COURSE_TREE = 74;// 获得题库树

}
