/*
 * A collection (a CMPCatalog): shortcuts to objects of the project. Its OBJECTS property lists
 * them by path, comma-separated; a path without // is taken from the project (MODULE/OBJECT).
 */
package oracle.wh.repos.sdk;

import java.util.ArrayList;
import java.util.List;

public class WBCatalog extends WBContextImpl implements WBDerivationSourceFCO
{
  protected WBCatalog(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }

  public WBBusinessAreaShortCut[] getShortCuts()
  {
    String objects = getProperty("OBJECTS");
    if (objects == null || objects.trim().length() == 0)
      return new WBBusinessAreaShortCut[0];
    String[] paths = objects.split(",");
    List list = new ArrayList();
    for (int i = 0; i < paths.length; i++)
    {
      WBContext target = lookupPath(paths[i].trim(), getParent());
      if (target != null)
        list.add(new WBBusinessAreaShortCut(target));
    }
    return (WBBusinessAreaShortCut[]) list.toArray(new WBBusinessAreaShortCut[0]);
  }
}
