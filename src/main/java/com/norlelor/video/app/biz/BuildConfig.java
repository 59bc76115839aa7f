package com.norlelor.video.app.biz;

/**
* 统一功能模块的BuildConfig类
**/
public final class BuildConfig
{
	public static final boolean DEBUG = false;

	public static final boolean IS_OPERATOR = false;

	public static final String LIBRARY_PACKAGE_NAME = "com.norlelor.video.app.biz";

	@Deprecated
    public static final String APPLICATION_ID = "com.norlelor.video.app.biz";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
    
    public static final boolean IS_OPR = false;
    public static final boolean IS_TOB = false;
	//git evn info
	public static final String GIT_REVISION="e0d51216";
    public static final String GIT_DATE="Mon Aug 24 12:10:03 2020";
    public static final String GIT_BRANCH_NAME="";

}
