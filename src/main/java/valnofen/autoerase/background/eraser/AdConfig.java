/*
 * Holds six public static strings for other classes to read: two ad unit identifiers and four HTTP
 * endpoint addresses. None is final, so any code may reassign them.
 */
package valnofen.autoerase.background.eraser;

public class AdConfig {
	

    public static String BANNER_AD_PUB_ID = "YOUR_BANNER_AD_UNIT_ID";
    public static String INTRESTITIAL_AD_PUB_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String AD_BUTTON = "http://ads.example/www/valnofen_button.php";
	public static String AD_LIST = "http://ads.example/www/valnofen_list.php";
	public static String AD_MAIN = "http://ads.example/www/valnofen_main.php";
	public static String AD_GIFT = "http://ads.example/www/valnofen_gift.php";

}
