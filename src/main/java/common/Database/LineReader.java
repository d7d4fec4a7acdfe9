/*
 * Reads a whole file from the app home directory into memory, splits it on newlines, and hands the
 * lines out in order through readLine.
 */
package common.Database;

import com.codename1.io.FileSystemStorage;
import com.codename1.io.Util;

import common.Utilities.Utils;
import common.XML.MiniXmlParser;

import java.io.IOException;
import java.io.InputStream;

public class LineReader {

    int pointer = 0;
    String[] lines = null;
    public LineReader(String filename) throws IOException {
        
        String path = FileSystemStorage.getInstance().getAppHomePath() + "/" + filename;
        
        InputStream input = FileSystemStorage.getInstance().openInputStream(path);
        
        String content = null;
        
        try {
            if(Utils.isIOS()){
                content = Util.readToString(input).trim();
            }
            else{
                // Outside iOS, the first character of the file is dropped before trimming.
                content = Util.readToString(input).substring(1).trim();
            }
        } catch (IOException ex) {
            System.out.println( "Error in LineReader (" + filename + ")");
            PadLogger.warning(ex);
        }
        
        lines = MiniXmlParser.split(content, "\n");
    }

    public int getLinesCount(){
        return lines == null?0:lines.length;
    }

    public String readLine()  throws Exception {
        if(pointer < 0 || pointer > lines.length){
            throw new Exception("Error reading line");
        }
        
        // Returns null once every line has been read; the pointer never advances past the line
        // count.
        return pointer == lines.length?null:lines[pointer++];
    }
}
