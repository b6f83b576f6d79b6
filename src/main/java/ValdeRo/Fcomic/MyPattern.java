/*
 * Holds regex strings for scraping comic pages; most match an opening HTML tag and the text that
 * follows it.
 */
package ValdeRo.Fcomic;

public class MyPattern {
static String MainComicLink="/manhua/\\d{1,}/";

static String H3="<h3>[^<]{1,}";
static String H1="<h1>[^<]{1,}";
static String P="<p>[^<]{1,}";
static String dl="<dl>[^l]{1,}";//-dl-dd-a-/a-/dd-dt-br-/dt-/dl-
static String Image="<img src=\"[^\"]{1,}";//<img src="/manhua/Manhua/ManHuaKu1/loading.gif" name=
static String Chapter="<li><a href=\"/manhua[^\"]{1,}";
}
