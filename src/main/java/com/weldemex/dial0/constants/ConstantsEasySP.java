/*
 * Holds the string keys for saved flags, tokens and user data.
 */
package com.weldemex.dial0.constants;

public class ConstantsEasySP {

    //identify first time
    public final static String SP_INTRO_FLAG = "isIntro";
    /**
     * Each value is a storage key, so renaming one leaves data saved under the old text unread.
     */
    public final static String SP_IS_LOGIN = "isLogin";
    public final static String SP_IS_SCAN_SHOW = "isScanShow";
    public final static String SP_IS_DATA_DOWNLOAD = "isDataDownload";
    public final static String SP_IS_PRODUCTS_DOWNLOAD = "isProductsDownload";
    public final static String SP_IS_IMAGES_DOWNLOAD = "isImagesDownload";
    public final static String SP_IS_IMAGES_FOUND = "isImagesFound";

    //identifier token
    public final static String SP_TOKEN = "token";
    /**
     * The key strings must stay distinct, because two constants with equal text would read and
     * write the same entry.
     */
    public final static String SP_REFRESH_TOKEN = "refreshToken";
    public final static String SP_USER_ORG_ID = "userOrgId";
    public final static String SP_USER_ID = "userId";
    public final static String SP_USER_INFO = "userInfo";
    public static final String SP_CATALOGUE_LIST = "CataloguesPdf";

}
