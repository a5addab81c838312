/*
 * Holds request results in two static maps keyed by request id as a Long, one for objects and one
 * for lists. Callers take entries out through the remove methods. clear() drops both maps, and
 * each method recreates its map on next use.
 */
package com.samsung.mediahub.contentProvider;

import java.util.ArrayList;
import java.util.HashMap;

public class ResultCache {
    private static HashMap objectMap = new HashMap() ;
    private static HashMap listMap = new HashMap() ;
    
    @SuppressWarnings("unchecked")
    public static Object removeObject(long key){
        Object result = null ; 
        if (null == objectMap) objectMap = new HashMap() ;
        result = objectMap.remove(new Long(key)) ;
        return result ;
    }
    
    public static void clear(){
        // Set to null rather than emptied; every method null-checks and recreates its map.
        objectMap = null ;
        listMap = null ;
    }
    
    @SuppressWarnings("unchecked")
    public static boolean putObject(long key,Object value){
        boolean result = true ;
        if (null == objectMap) objectMap = new HashMap() ;
            objectMap.put(new Long(key),value);
        return result ;
    }
    
    @SuppressWarnings("unchecked")
    public static boolean putList(long key,ArrayList value){
        boolean result = true ;
        if (null == listMap) listMap = new HashMap() ;
            listMap.put(new Long(key),value);
        return result ;
    }
    
    public static void discardObject(long key){
        removeObject(key) ;
    }
    
    @SuppressWarnings("unchecked")
    public static ArrayList removeList(long key){

        if (null == listMap)
            listMap = new HashMap();

        // Also returns null when the key maps to a null value, and that entry then stays in the
        // map.
        ArrayList tmpList = (ArrayList)listMap.get(new Long(key)) ;
        
        if(tmpList != null){

            listMap.remove(new Long(key));

        }
        
        return tmpList;
    }
}
