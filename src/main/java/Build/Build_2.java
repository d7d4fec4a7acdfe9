/*
 * Holds the build number, build timestamp and release notes as static strings.
 */
package Build;

public class Build_2 {public static String buildNumber = "163", buildDate = "08:00:22 12/05/2016", buildData = "- Publisher Ads fallback to AdMob on Android\n- Handle tutorial bug of stopping";}
