/*
 * Reads and writes IModelCache entries in the "stepwiseModelCache" cache, where each UUID key
 * holds one HashMap from model name to entry. put merges into the existing map and writes it back;
 * get returns null when an argument, the cache, the map or the entry is missing.
 */
package com.selnolia.api.apps.configurator;

import com.selnolia.api.caching.CacheFactory;
import com.selnolia.api.caching.ISelnoliaCache;
import com.selnolia.api.caching.StringCacheId;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
* Bean to help extract and insert models stored in a cache
*/
public class ModelCacheFactory
 {
  private static final Logger log = Logger.getLogger(ModelCacheFactory.class);
  
   /**
    * Get modelcache bean stored in a cache
    * @param UUID Cache entry identifier
    * @param modelName Model Name
    * @return IModelCache
    */
   public static IModelCache get(String UUID, String modelName)
   {
     ISelnoliaCache cache = CacheFactory.getCache("stepwiseModelCache");
     HashMap modelMap = null;
     IModelCache result=null;
    
     if(UUID==null|| modelName==null) return result;

     // Both methods must build the same "config:" plus UUID key to reach each other's maps.
     StringCacheId cacheId = new StringCacheId("config:"+UUID);
     try {

       if(cache!=null){
         modelMap = (HashMap)cache.getObject(cacheId);
         
         if(modelMap!=null)
         {
           result = (IModelCache)modelMap.get(modelName);
         }
       }
     }
     catch(Exception ex) 
     {
        // Lookup failures are logged and give null, so callers cannot tell them from a cache miss.
        log.error("Error fetching cache item", ex);
     }
     return result;
   }
   
   /** Stores cache */
   public static void put(IModelCache entry, String UUID)
   {
     // A null entry or UUID, or no cache, stores nothing and reports nothing.
     if(entry==null||UUID==null) return;
     
     ISelnoliaCache cache = CacheFactory.getCache("stepwiseModelCache");
     StringCacheId cacheId = new StringCacheId("config:"+UUID);
     HashMap modelMap = null;
     if(cache!=null)
     {
       modelMap = (HashMap)cache.getObject(cacheId);
       if(modelMap==null) modelMap = new HashMap();
       
       // An entry with the same model name replaces the earlier one, and the whole map is written
       // back with setObject.
       modelMap.put(entry.getModelName(),entry);
       cache.setObject(cacheId,modelMap);
     }
   }
 }
