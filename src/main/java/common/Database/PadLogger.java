/*
 * Static logging helpers on top of Codename One's Log. Text messages are prefixed with the app
 * title and sent to Log.p, and exceptions go to Log.e. Either path falls back to standard output
 * if that call throws. Debug output, and therefore cat, only appears while debugVerbose is set.
 */
package common.Database;

import com.codename1.io.Log;

import common.Management.AppInfo;

public class PadLogger extends Log{
    
    protected static PadLogger logger = null;
    private static Log log = null;
    
    public static boolean debugVerbose = true;
    public static boolean inited = false;


    /**
     * Echoes a file line by line through debug, so empty lines are skipped and nothing past the
     * cat header prints when debugVerbose is false; read errors are logged as warnings.
     */
    public static void cat(String filename){
        write("cat " + filename);
        
        try{
            LineReader reader = new LineReader(filename);
            
            String line = reader.readLine();
            
            while(line != null){
                
                debug(line);
                
                line = reader.readLine();
            }
        }
        catch (Exception ex) {
            warning(ex);
        }
    }

    private static void write(String msg){
        try {
            Log.p(AppInfo.getInstance().getAppTitle() + " - " + msg);
        } catch (Exception e) {
            System.out.println(msg);
        }    
    }

    private static void write(Exception ex){
        try {
            Log.e(ex);
        } catch (Exception e) {
            System.out.println("PadLogger - ex=" + ex.toString());
        }
    }
    
    public static void debug(String msg){
        if(msg == null || msg.length() == 0) return;
        if(debugVerbose){
            write(msg);
        }
    }
    
    public static void warning(String msg){
        write(msg);
    }

    public static void warning(Exception ex){
        write(ex);
    }

    public static void info(String msg){
        write("info: " + msg);
    }

    public static void Init(){
        if(!inited){
            inited = true;
        }
    }

    public static void Close() {
    }
}
