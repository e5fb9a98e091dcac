/*
 * Supplies the Spanish (Spain) texts for a name-and-address server's log, trace, shutdown,
 * connection and report messages as key/value pairs. ResourceBundle.getBundle selects this class
 * for the es_ES locale, and ListResourceBundle calls getContents once to build its lookup table,
 * after which getString answers by key. The keys are the same identifiers used by the other
 * language bundles in this package, and only the values are translated. Values holding numbered
 * placeholders such as {0} are message patterns whose arguments are filled in by position when the
 * text is formatted.
 */
package oracle.wh.resource.nas;

import java.util.ListResourceBundle;

/**
 * Keeps no state beyond the static table. Lookup, caching and parent fallback all come from
 * ListResourceBundle, so a key not listed here is sought in the parent bundle along the locale
 * chain, and a MissingResourceException results if none of them has it.
 */
public class NameAddrRes_es_ES extends ListResourceBundle
{

  /**
   * Called by ListResourceBundle when a value is first needed. Each two-element row becomes a map
   * entry, and the key must be a String and the value non-null, or building the table fails with
   * an exception.
   */
  public Object[][] getContents()
  {
    // Returns the shared static array itself on every call, so callers must treat it as read-only.
    // Changing a row would alter what every later load of this bundle sees.
    return contents;
  }

  /**
   * Each row is {key, value}, and row order carries no meaning. If a key appeared twice, the map
   * built from it would keep only one value. The placeholder count must match what the caller
   * passes: startPostalReport uses three, so arguments "A", "f.txt" and "G1" yield "Iniciando
   * informe postal para A, archivo f.txt, grupo G1.", while connectTerminateStats expects four,
   * {0} through {3}.
   */
  static final Object contents[][] = 
  { { 
      "startPostalReport"
    , "Iniciando informe postal para {0}, archivo {1}, grupo {2}."
      }
  , { 
      "svcProviderClass", "Clase de Proveedor de Servicios: {0}"
      }
  , { 
      "inputRoles", "Roles de Entrada"
      }
  , { 
      "processingOptions", "Opciones de Procesamiento de Nombres/Direcciones"
      }
  , { 
      "CompNotFound", "Componente no encontrado"
      }
  , { 
      "startTime", "Hora de Inicio: {0}"
      }
  , { 
      "exitWaitCnt", "Esperando a que terminen los últimos clientes de {0}"
      }
  , { 
      "correction", "Corrección"
      }
  , { 
      "outCompID", "Identificador de Componente de Salida"
      }
  , { 
      "latitude", "Latitud"
      }
  , { 
      "parsing", "Análisis"
      }
  , { 
      "endPostalReport"
    , "Terminando informe postal para el grupo {0}, grupo {1}."
      }
  , { 
      "logTitle", "Log del Servidor de Oracle Name & Address"
      }
  , { 
      "tracingClientID", "Identificador de Cliente: {0}."
      }
  , { 
      "hardShutdown"
    , "Se ha recibido un comando de cierre de objetos no en conjunto compartido de {0}"
      }
  , { 
      "name", "Nombre"
      }
  , { 
      "endTime", "Hora de Finalización: {0}"
      }
  , { 
      "svcProviderClasspathSearched", "CLASSPATH buscada: {0}."
      }
  , { 
      "reqComp", "Componentes de Salida Solicitados"
      }
  , { 
      "softShutdownWait", "El cierre se producirá cuando se hayan desconectado todos los clientes"
      }
  , { 
      "group", "Grupo"
      }
  , { 
      "sendingShutdownMsg", "Cierre del servidor de nombres/direcciones en curso..."
      }
  , { 
      "postal", "Postal"
      }
  , { 
      "shutdownSuccessful", "El servidor se ha parado correctamente."
      }
  , { 
      "svrStopStat", "El servidor de nombres/direcciones se ha parado en {0}."
      }
  , { 
      "classpathCheckSuccessful"
    , "Todos los elementos de CLASSPATH del proveedor de servicios de nombres/direcciones existen."
      }
  , { 
      "shutdownDenyNoRepos"
    , "Cierre denegado: El usuario '{0}' no es un propietario del repositorio."
      }
  , { 
      "roleID", "Identificador de Rol"
      }
  , { 
      "shutConnRefused"
    , "Cierre denegado: Se ha rechazado la conexión al repositorio. Verifique la información de conexión."
      }
  , { 
      "connectTerminate", "Se ha terminado la conexión {0} al cliente {1} en {2}."
      }
  , { 
      "shutdownDelay"
    , "Se ha retrasado el cierre del servidor. Puede que otras sesiones estén activas."
      }
  , { 
      "clientConnect"
    , "Se ha establecido una conexión del cliente {0} a {1} en {2}"
      }
  , { 
      "softShutdown", "Se ha recibido un comando de cierre de objetos en conjunto compartido de {0}"
      }
  , { 
      "primParseCtry", "País del Analizador Principal"
      }
  , { 
      "startupSuccessful", "Se ha iniciado el servidor de nombres/direcciones."
      }
  , { 
      "groupType", "Tipo de Grupo"
      }
  , { 
      "svrStartStat", "El servidor de nombres/direcciones se ha iniciado en {0}."
      }
  , { 
      "geocoding", "Geocodificación"
      }
  , { 
      "installedCountries", "Países Instalados:"
      }
  , { 
      "port", "Puerto"
      }
  , { 
      "exitWaitLast", "Esperando a que termine el último cliente"
      }
  , { 
      "svrStopped"
    , "El log del servidor de nombres/direcciones indica que el servidor no se está ejecutando."
      }
  , { 
      "country", "País"
      }
  , { 
      "value", "Valor"
      }
  , { 
      "longitude", "Longitud"
      }
  , { 
      "noSvcProviderMsg", "No hay ningún mensaje del proveedor de servicios disponible."
      }
  , { 
      "dualAssign", "Asignación de Direcciones Duales"
      }
  , { 
      "shutdownDenyInvalidLogin"
    , "Cierre denegado: Se ha introducido un nombre de usuario o contraseña no válidos para la conexión del repositorio."
      }
  , { 
      "address", "Dirección"
      }
  , { 
      "connectTerminateStats"
    , "Se ha terminado la conexión {0} al cliente {1} en {2}. Transacciones terminadas: {3}."
      }
  , { 
      "startupInProgress", "Inicio del servidor de nombres/direcciones en curso..."
      }
  , { 
      "adapterLoading", "Cargando el adaptador de proveedor de servicios"
      }
  , { 
      "census", "Censo"
      }
  , { 
      "reposConnectInfo", "Introduzca la información de conexión del propietario del repositorio de OWB."
      }
  , { 
      "groupName", "Nombre del Grupo"
      }
  , { 
      "traceTitle", "Log de Rastreo de Oracle Name & Address"
      }
  };

}
