/*
 * Static string key-value store kept in memory and mirrored to the file params.txt as a flat run
 * of XML elements, one per key. Load replaces the table with the file's contents and Save writes
 * the whole table back. get and set touch only memory, so changes persist only after Save.
 */
package common.Management;

import com.codename1.io.FileSystemStorage;

import common.XML.MiniXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class SystemParams {

	private static String filename = "params.txt";
	private static Hashtable paramsHash = new Hashtable();
	
	public static boolean Load() throws IOException{
		boolean res = false;
		
		FileSystemStorage fs = FileSystemStorage.getInstance();
        if (fs.exists(filename)){
        
        	long len = fs.getLength(filename);  
	        // Each byte read becomes one char, so the file is treated as single-byte text. If the
	        // stream ends early, the method returns false and leaves the table unchanged, since
	        // clear runs only after a full read.
	        char data [] = new char[(int) len];
	        InputStream stream = fs.openInputStream(filename);  
	        for (int i = 0; i < len; i ++) {  
	            int val = stream.read();
	            
	            if (val == -1){
	            	return res;
	            }
	            char c = (char)val;  
	            data[i] = c;  
	        }  
	        stream.close();
	        
	        String params = String.valueOf(data);
	        
	        MiniXmlParser xp = new MiniXmlParser(params);
	        paramsHash.clear();
	        while(xp.ReadElement()){
	        	paramsHash.put(xp.ElementName, xp.ElementValue);
	        }
	        
	        res = true;
		}
		        
		return res;
	}
	
	public static boolean Save() throws IOException{
		
		StringBuilder sb = new StringBuilder();
		// Entry order follows Hashtable iteration and is not fixed. Values are cast to String,
		// which holds for entries stored through set.
		Enumeration e = paramsHash.keys();
		while(e.hasMoreElements()){
			String key = (String)e.nextElement();
			String val = (String)paramsHash.get(key);
			sb.append(MiniXmlParser.XMLTag(key, val));
		}
		
		FileSystemStorage fs = FileSystemStorage.getInstance();
		OutputStream stream = fs.openOutputStream(filename);  
	    byte [] data = sb.toString().getBytes();   
	    stream.write(data);  
	    stream.close();
		
		return true;
	}
	
	public static String get(String param){
		Object value = paramsHash.get(param);
		return (value != null ? value.toString() : null);
	}
	
	public static void set(String key, String val){
		paramsHash.put(key, val); 
	}
	
}
