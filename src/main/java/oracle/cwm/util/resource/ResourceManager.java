/*
 * Hands out one shared resource object per kind, created on the first request and kept in static
 * fields for the life of the class. Most getters use double-checked locking on the class object,
 * so the arguments of the first call decide the object that every later caller receives, whatever
 * language, country or resource they pass. Bridge resources are instead cached per resource name
 * in a Hashtable.
 */
package oracle.cwm.util.resource;

import java.util.Hashtable;

//------------------------------------------------------------------------------
public final class ResourceManager
{
   /**
    * Null until the matching getter first runs, then held for the rest of the process; nothing
    * here resets them.
    */
   private static volatile ExceptionResource s_exceptionResource = null;
   private static volatile UIResource s_browserUIResource = null;
   private static volatile RauResource s_rauResource = null;
   /**
    * Holds the result of the most recent getBridgeResource call, whichever resource name it was
    * for. The per-name instances live in ms_bridgeResourceCache.
    */
   private static volatile BridgeResource s_bridgeResource = null;
   private static volatile MappingResource s_mappingResource = null;
   private static volatile ALResource s_alResource = null;
   private static volatile CLResource s_clResource = null;
   private static volatile DVResource s_dvResource = null;
   private static volatile BrowserResource s_browserResource = null;
   private static volatile TransferResource s_transferResource = null;
   /**
    * Maps a resource name to its BridgeResource. Hashtable rejects null keys, so a null resource
    * name throws NullPointerException in getBridgeResource.
    */
   private static Hashtable ms_bridgeResourceCache = new Hashtable();

   //---------------------------------------------------------------------------
   public static ExceptionResource getUOLExceptionResource( String language, String country, String resource )
   {


      // The unsynchronised check lets the common path skip the lock. The second check inside the
      // lock stops two threads that both saw null from each creating an instance.
      if( s_exceptionResource == null )
      {
         synchronized( ResourceManager.class )
         {
            if( s_exceptionResource == null )
            {
               // Built from the first caller's arguments; later calls with different arguments
               // still receive this instance.
               s_exceptionResource = new ExceptionResource( language, country, resource );
            }
         }
      }
      
      return s_exceptionResource;
   }

   //---------------------------------------------------------------------------
   public static UIResource getBrowserUIResource( String language, String country, String resource )
   {


      if( s_browserUIResource == null )
      {
         synchronized( ResourceManager.class )
         {
            if( s_browserUIResource == null )
            {
               s_browserUIResource = new UIResource( language, country, resource );
            }
         }
      }
      
      return s_browserUIResource;
   }

   //---------------------------------------------------------------------------
   public static RauResource getRauResource( String language, String country, String resource )
   {


      if( s_rauResource == null )
      {
         synchronized( ResourceManager.class )
         {
            if( s_rauResource == null )
            {
               s_rauResource = new RauResource( language, country, resource );
            }
         }
      }
      
      return s_rauResource;
   }

   //---------------------------------------------------------------------------
   public static BridgeResource getBridgeResource( String language, String country, String resource )
   {
      // Looks up by resource name only, so language and country do not affect which instance is
      // returned.
      BridgeResource bridgeResource = (BridgeResource)ms_bridgeResourceCache.get( resource );
      if( bridgeResource == null )
      {
         synchronized( ResourceManager.class )
         {
            bridgeResource = (BridgeResource)ms_bridgeResourceCache.get( resource );
            if( bridgeResource == null )
            {
               // Constructed from the fixed argument 13 alone. The language, country and resource
               // arguments only decide the cache key.
               bridgeResource =
                  new BridgeResource( 13 );
               ms_bridgeResourceCache.put( resource, bridgeResource );
            }
         }
      }
      
      s_bridgeResource = bridgeResource;
      return bridgeResource;
   }

   //---------------------------------------------------------------------------
   public static MappingResource getMappingResource( String language, String country, String resource )
   {


      if( s_mappingResource == null )
      {
         synchronized( ResourceManager.class )
         {
            if( s_mappingResource == null )
            {
               // Like the bridge and transfer resources, it is built from 13 alone, so no caller's
               // language, country or resource affects it.
               s_mappingResource = new MappingResource( 13 );
            }
         }
      }
      
      return s_mappingResource;
   }

   //---------------------------------------------------------------------------
   public static ALResource getALResource( String language, String country, String resource )
   {


      if( s_alResource == null )
      {
         synchronized( ResourceManager.class )
         {
            if( s_alResource == null )
            {
               // Same double-checked creation as the exception resource; the first caller's three
               // arguments are kept for good.
               s_alResource = new ALResource( language, country, resource );
            }
         }
      }
      
      return s_alResource;
   }
   
   //---------------------------------------------------------------------------
   public static CLResource getCLResource( String language, String country, String resource )
   {


      if( s_clResource == null )
      {
         synchronized( ResourceManager.class )
         {
            if( s_clResource == null )
            {
               s_clResource = new CLResource( language, country, resource );
            }
         }
      }
      
      return s_clResource;
   }
   
   //---------------------------------------------------------------------------
   public static DVResource getDVResource( String language, String country, String resource )
   {


      if( s_dvResource == null )
      {
         synchronized( ResourceManager.class )
         {
            if( s_dvResource == null )
            {
               s_dvResource = new DVResource( language, country, resource );
            }
         }
      }
      
      return s_dvResource;
   }
   
   //---------------------------------------------------------------------------
   public static BrowserResource getBrowserResource( String language, String country, String resource )
   {


      if( s_browserResource == null )
      {
         synchronized( ResourceManager.class )
         {
            if( s_browserResource == null )
            {
               s_browserResource = new BrowserResource( language, country, resource );
            }
         }
      }
      
      return s_browserResource;
   }

   //---------------------------------------------------------------------------
   public static TransferResource getTransferResource( String language, String country, String resource )
   {


      if( s_transferResource == null )
      {
         synchronized( ResourceManager.class )
         {
            if( s_transferResource == null )
            {
               // Built from 13 alone; none of the method's arguments are passed on.
               s_transferResource = new TransferResource( 13 );
            }
         }
      }
      
      return s_transferResource;
   }

   //---------------------------------------------------------------------------
   private ResourceManager(){}
   
}
