package com.dorlelin.security.mobile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class CheckServer {

    // Where the list is read from: a setting, so that a run can point it at this machine.
    public static final String SERVER_LIST_PROPERTY = "com.dorlelin.security.mobile.serverList";

    /**
     * Reads one address per line from the configured URL. On any failure one fallback address is
     * added after any lines already read. A reachable but empty list returns an empty result.
     */
    public ArrayList<String> getServerIpAddress() {
    	ArrayList<String>  ipServerList = new ArrayList<String>();
        try{
            URL url= new URL(System.getProperty(SERVER_LIST_PROPERTY, "http://www.demo-server.example/ipList.txt"));   
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {
                String serverIp;
                while ((serverIp = reader.readLine()) != null) {
                    ipServerList.add(serverIp);
                }
            }
        }catch(MalformedURLException e){
           e.printStackTrace();
           ipServerList.add("203.0.113.10");
        }
        catch(IOException ex)
        {
           ex.printStackTrace();
           ipServerList.add("203.0.113.10");
        }catch(Exception ex){
        	ipServerList.add("203.0.113.10");
        }
        return ipServerList;//returns the list of server ip addresses
    }
    
}
