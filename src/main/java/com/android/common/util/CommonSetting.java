/*
 * Holds app-wide constants and mutable static state that components read and write through this
 * class. This covers login and course values, download message codes and tags, storage paths under
 * /sdcard/ttexam, and web service settings. The non-final fields have no synchronization and keep
 * their values only for the life of the process.
 */
package com.android.common.util;

public class CommonSetting
{
	public final static String ERROR_TAG = "TTExam1.0";
	
	/**
	 * Result codes: 1 for success, 0 for failure.
	 */
	public final static int Success = 1;
	public final static int Fail = 0;
	/**
	 * A two-element array whose elements start as null until something assigns them.
	 */
	public static Integer[] ids = new Integer[2];
	//加载邀请码试卷按钮点击之后出现的下载类型
	//0为当前考察大纲下,其他类型1
	public static int DownloadSubjectType = 0;
	
	
    /**
     * Login state starts at 0 or an empty string until a login sets it.
     */
    public static int loginOnlineId=0;
    public static int loginUserId=0;
    public static String loginUserName="";  
    public static String DeviceId="";  
    public static int CourseId=0;  
    public static int CourseType=0;  
    public static String District="";
	/**
	 * A double, so fractional point values such as 0.5 are kept.
	 */
	public static double MultiGuessDeductPoints=0.5;
	
	public static boolean HadDoExam = false;
	public static boolean IsOnline = false;
	
	public final static String SinaappUrl = "app.example";
	/**
	 * The download codes differ by one, so a receiver can tell success from failure by comparing
	 * against each constant.
	 */
	public final static int RecvDownloadSuccess = 1084;
	public final static int RecvDownloadFaild = 1085;
	//用来标识一个文件
	public final static String FileNameTag = "fileNameTag";
	//用来标识考察区域id
	public final static String SubjectLocationTag = "location";
	//获取身份标示
	public final static String UserAgent = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)";
	//记录 一级菜单选择,二级菜单选择和内容项选择,1为一级菜单,10为二级菜单，101或100为具体内容的号      一级菜单_二级菜单_内容项
	public final static String FocusFileNameTag = "focusFileNameTag";
	//默认更新的文件名
	public final static String DownloadSuccessTag = "RS";
	/**
	 * String results for downloads, paired with the DownloadSuccessTag key.
	 */
	public final static String DownloadSuccess = "SUCCESS";
	public final static String DownloadFailed = "FAILED";
	
	
	/**
	 * The exception codes 2, 3 and 4 do not collide with Success (1) or Fail (0), so one int can
	 * carry any of these outcomes.
	 */
	public final static int SoapException = 2;
	public final static int InitSystemDataException = 3;
	public final static int SoapFault = 4;
	
	
	/**
	 * 保存到SDCard上文件的前缀
	 */
	public  final static String SDCardDiretory = "/sdcard/ttexam/";

	//存放选中的选项Id.卷子的类型,其实就一般模考和精准模考两种类型
	public final static String KEY_FILE_ORDERS="Orders";
    public final static String KEY_FILE_POINTS="Points";
    
    /**
     * 代码中Key存在的路径
     */
    public final static String ImagePath = "/sdcard/ttexam/Image/";
    /**
     * 发布的时候这个必须要和上面ImagePath除开前面SDCard的路径一模一样，
     */
    public final static String NoPrefixDiretory = "/ttexam/";
    
	/**
	 * The web service address, user and password are non-final, so they can be reassigned at
	 * runtime.
	 */
	public static String WebServiceUrl = "http://203.0.113.10:88/CL.ExamWebService/";
    public static String WebServiceUser = "WEB_SERVICE_USER";
    public static String WebServicePassword = "WEB_SERVICE_PASSWORD";
	
}
