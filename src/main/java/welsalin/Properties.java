/*
 * Copies the client's settings from a parsed XML settings map into static fields that other
 * classes read directly; Download, for example, reads g_defaultpath. The constructor expects
 * xmlfile.settings to hold a settings map containing local, cloud and generalsettings maps with
 * string values, and parses the numeric ones to int. Each construction overwrites the static
 * values for the whole program. The static getters and setters reach the same fields without
 * needing an instance.
 */
package welsalin;

import java.util.Map;

public class Properties{
    public static int l_autosync;
    public static int l_saveinvite;
    public static int l_keepfileinlocal;
    public static int c_autoupdatechanges;
    public static int c_leaveinvite;
    public static int c_keepfileincloud;
    public static String g_defaultpath;
    public static String g_user;
    public static String g_synctype;
    private Map<String, Object> localmap;
    private Map<String, Object> cloudmap;
    private Map<String, Object> generalmap;
    private Map<String, Object> settings;
    /**
     * A missing map makes a later lookup throw NullPointerException. A missing or non-numeric
     * number value makes Integer.parseInt throw NumberFormatException, so construction stops
     * partway and the fields already set keep their new values.
     */
    public Properties(XmlController xmlfile) {
      settings=(Map<String, Object>)xmlfile.settings.get("settings");
    System.out.println(settings.get("local"));
      localmap=(Map<String, Object>)settings.get("local");	
      cloudmap=(Map<String, Object>)settings.get("cloud");
      generalmap=(Map<String, Object>)settings.get("generalsettings");
      System.out.println(localmap);
      // Example: autosync stored as the string 1 becomes l_autosync 1.
      setL_autosync(Integer.parseInt((String)localmap.get("autosync")));
      setL_saveinvite(Integer.parseInt((String)localmap.get("saveinvite")));
      setL_keepfileinlocal(Integer.parseInt((String)localmap.get("keepfileinlocal")));
      setC_autoupdatechanges(Integer.parseInt((String)cloudmap.get("autoupdatechanges")));
      setC_keepfileincloud(Integer.parseInt((String)cloudmap.get("keepfileincloud")));
      setC_leaveinvite(Integer.parseInt((String)cloudmap.get("leaveinvite")));
      setG_defaultpath((String)generalmap.get("defaultpath"));
      setG_synctype((String)generalmap.get("synctype"));
      setG_user((String)generalmap.get("user"));
    }
	public static String getG_synctype() {
		return g_synctype;
	}
	public static void setG_synctype(String g_synctype) {
		Properties.g_synctype = g_synctype;
	}
	public static int getC_keepfileincloud() {
		return c_keepfileincloud;
	}
	public static void setC_keepfileincloud(int c_keepfileincloud) {
		Properties.c_keepfileincloud = c_keepfileincloud;
	}    
	public static int getL_autosync() {
		return l_autosync;
	}
	public static void setL_autosync(int l_autosync) {
		Properties.l_autosync = l_autosync;
	}
	public static int getL_saveinvite() {
		return l_saveinvite;
	}
	public static void setL_saveinvite(int l_saveinvite) {
		Properties.l_saveinvite = l_saveinvite;
	}
	public static int getL_keepfileinlocal() {
		return l_keepfileinlocal;
	}
	public static void setL_keepfileinlocal(int l_keepfileinlocal) {
		Properties.l_keepfileinlocal = l_keepfileinlocal;
	}
	public static int getC_autoupdatechanges() {
		return c_autoupdatechanges;
	}
	public static void setC_autoupdatechanges(int c_autoupdatechanges) {
		Properties.c_autoupdatechanges = c_autoupdatechanges;
	}
	public static int getC_leaveinvite() {
		return c_leaveinvite;
	}
	public static void setC_leaveinvite(int c_leaveinvite) {
		Properties.c_leaveinvite = c_leaveinvite;
	}
	public static String getG_defaultpath() {
		return g_defaultpath;
	}
	public static void setG_defaultpath(String g_defaultpath) {
		Properties.g_defaultpath = g_defaultpath;
	}
	public static String getG_user() {
		return g_user;
	}
	public static void setG_user(String g_user) {
		Properties.g_user = g_user;
	}
    
    
    
}
