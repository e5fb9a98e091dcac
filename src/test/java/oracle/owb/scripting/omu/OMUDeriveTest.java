/*
 * Builds a project with a warehouse module DW (tables, two dimensions, a cube bound to a fact
 * table) and a business definition module BI, then runs OMUDERIVE from Tcl and inspects what
 * appears in BI. derive sets the context, runs the command on tclThread because it waits for the
 * derive dialog, fills fields, presses OK and waits for the result. The tests check folders,
 * items, joins, drill paths and business areas, check that a second run merges rather than
 * duplicates, and check rule sets named by a system property. tearDown clears that property so
 * that a custom rule set does not reach later tests.
 */
package oracle.owb.scripting.omu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import oracle.owb.scripting.GuiDriver;
import oracle.wh.iobuilder.derivation.derivationFramework;
import oracle.wh.repos.sdk.WBAPIRegistry;
import oracle.wh.repos.sdk.WBContext;
import oracle.wh.repos.sdk.WBDrillLevel;
import oracle.wh.repos.sdk.WBDrillPath;
import oracle.wh.repos.sdk.WBDrillPathSegment;
import oracle.wh.repos.sdk.WBJoin;
import oracle.wh.repos.sdk.WBQueryItem;
import oracle.wh.repos.sdk.WBQueryObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tcl.lang.Interp;

/** OMUDERIVE on cubes, dimensions and collections of a warehouse module, as a script runs it. */
public class OMUDeriveTest
{
  private Interp interp;
  private WBContext project;
  private WBContext module;
  /**
   * The business definition module in which every test looks for the derived objects.
   */
  private WBContext bi;
  private final ExecutorService tclThread = Executors.newSingleThreadExecutor();

  @Before
  public void setUp() throws Exception
  {
    interp = new Interp();
    interp.evalResource("/ombinit.tcl");
    // nanoTime keeps each run's project name apart from others in the repository.
    project = WBAPIRegistry.getRepositoryRoot().createChild("PROJECT", "DERIVE_" + System.nanoTime());
    module = project.createChild("ORACLE_MODULE", "DW");
    bi = project.createChild("BUSINESS_DEFINITION_MODULE", "BI");
    // These columns are the bindings used by the levels, measures and references built below.
    table("SALES_FACT", "AMOUNT", "QUANTITY", "PRODUCT_ID", "DAY_ID");
    table("PRODUCTS_TAB", "CATEGORY_ID", "CATEGORY_NAME", "PRODUCT_ID", "PRODUCT_NAME");
    table("TIMES_TAB", "DAY_ID", "DAY_NAME");

    WBContext products = module.createChild("DIMENSION", "PRODUCTS");
    // CATEGORY has no relationship column, which makes it the top level; PRODUCT links to it
    // through CATEGORY_ID.
    level(products, "CATEGORY", "PRODUCTS_TAB", null, "CATEGORY_ID", "CATEGORY_NAME");
    level(products, "PRODUCT", "PRODUCTS_TAB", "CATEGORY_ID", "PRODUCT_ID", "PRODUCT_NAME");
    // LEVELS lists a hierarchy's levels top down, comma separated, so STANDARD runs CATEGORY then
    // PRODUCT.
    products.createChild("HIERARCHY", "STANDARD").setProperty("LEVELS", "CATEGORY,PRODUCT");
    WBContext times = module.createChild("DIMENSION", "TIMES");
    // TIMES has a single level and no hierarchy.
    level(times, "DAY", "TIMES_TAB", null, "DAY_ID", "DAY_NAME");

    WBContext sales = module.createChild("CUBE", "SALES");
    sales.setProperty("BOUND_TABLE", "SALES_FACT");
    sales.createChild("MEASURE", "AMOUNT").setProperty("BOUND_COLUMN", "AMOUNT");
    sales.createChild("MEASURE", "QUANTITY").setProperty("BOUND_COLUMN", "QUANTITY");
    // Each reference names its dimension, the level the cube joins at, and the fact column holding
    // that level's key.
    reference(sales, "PRODUCTS", "PRODUCT", "PRODUCT_ID");
    reference(sales, "TIMES", "DAY", "DAY_ID");
  }

  @After
  public void tearDown()
  {
    tclThread.shutdownNow();
    // Removes the rule-set override that useRuleSet sets, so later tests use the default rule set.
    System.clearProperty(derivationFramework.RULE_SET_PROPERTY);
  }

  private void table(String name, String... columns) throws Exception
  {
    WBContext table = module.createChild("TABLE", name);
    for (String c : columns)
      table.createChild("COLUMN", c).setProperty("DATA_TYPE", "NUMBER");
  }

  /**
   * Gives each level an ID attribute flagged as surrogate key and a NAME attribute flagged as
   * short description; a null parentColumn leaves the level without a RELATIONSHIP_COLUMN.
   */
  private void level(WBContext dim, String name, String table, String parentColumn, String id,
                     String description) throws Exception
  {
    WBContext level = dim.createChild("LEVEL", name);
    level.setProperty("BOUND_TABLE", table);
    if (parentColumn != null)
      level.setProperty("RELATIONSHIP_COLUMN", parentColumn);
    WBContext key = level.createChild("LEVEL_ATTRIBUTE", "ID");
    key.setProperty("BOUND_COLUMN", id);
    key.setProperty("SURROGATE_ID", "true");
    WBContext desc = level.createChild("LEVEL_ATTRIBUTE", "NAME");
    desc.setProperty("BOUND_COLUMN", description);
    desc.setProperty("OLAP_TYPE", "SHORT_DESCRIPTION");
  }

  private void reference(WBContext cube, String dim, String level, String column) throws Exception
  {
    WBContext ref = cube.createChild("DIMENSION_REFERENCE", dim);
    ref.setProperty("DIMENSION", dim);
    ref.setProperty("LEVEL", level);
    ref.setProperty("BOUND_COLUMN", column);
  }

  /** Runs OMUDERIVE in the context, types the values given into the derive dialog and presses OK. */
  private String derive(String context, String type, String name, String... fieldValues)
    throws Exception
  {
    // The context is set on the test thread before the worker starts, so it is in place when
    // OMUDERIVE runs.
    interp.eval("OMBCC '" + context + "'");
    Future<String> done = tclThread.submit(() -> {
      interp.eval("OMUDERIVE " + type + " '" + name + "'");
      return interp.getResult().toString();
    });
    Window dialog = GuiDriver.waitForWindow("oracle.wh.ui.designclient.HostWindow", 20000);
    assertEquals("Dialog: Derive", ((java.awt.Dialog) dialog).getTitle());
    // fieldValues holds pairs: even indexes name a field and odd ones hold its text, so the count
    // must be even.
    for (int i = 0; i < fieldValues.length; i += 2)
      GuiDriver.type(dialog, fieldValues[i], fieldValues[i + 1]);
    GuiDriver.press(dialog, "OK");
    return done.get(30, TimeUnit.SECONDS);
  }

  /**
   * Keeps the children that are instances of cls, in getChildren order; tests that use get(0) rely
   * on that order.
   */
  private static <T> List<T> children(WBContext owner, Class<T> cls)
  {
    List<T> list = new ArrayList<T>();
    for (WBContext c : owner.getChildren())
      if (cls.isInstance(c))
        list.add(cls.cast(c));
    return list;
  }

  @Test
  public void cubeBecomesFolderWithItemPerMeasureAndJoinPerDimension() throws Exception
  {
    String result = derive(module.getPath(), "CUBE", "SALES");

    // The folder keeps the cube's name in BI, while its logical name is turned to mixed case,
    // SALES giving Sales.
    WBQueryObject folder = (WBQueryObject) bi.findChild("SALES");
    assertEquals(folder.getPath(), result);
    assertEquals("Sales", folder.getLogicalName());
    WBContext amount = folder.findChild("AMOUNT");
    assertTrue(amount instanceof WBQueryItem);
    assertEquals("measure", amount.getProperty("DEFAULT_PLACEMENT"));
    assertTrue(folder.findChild("QUANTITY") instanceof WBQueryItem);
    List<WBJoin> joins = children(folder, WBJoin.class);
    // One join per dimension reference, so PRODUCTS and TIMES give two.
    assertEquals(2, joins.size());
    // Joins are named dimension_cube, with logical name Products->Sales, and this one has a single
    // child.
    assertEquals("PRODUCTS_SALES", joins.get(0).getName());
    assertEquals("Products->Sales", joins.get(0).getLogicalName());
    assertEquals(1, joins.get(0).getChildren().length);

    // Run again, the folder is merged, not made twice.
    derive(module.getPath(), "CUBE", "SALES");
    // After the second run BI still holds one folder, with two joins, not four.
    assertEquals(1, children(bi, WBQueryObject.class).size());
    assertEquals(2, children(folder, WBJoin.class).size());
  }

  @Test
  public void dimensionBecomesLevelFoldersAndDrillPathAndCubeJoinsAreReconnected() throws Exception
  {
    // The cube is derived first so that its PRODUCTS_SALES join exists to be reconnected to the
    // dimension's folder.
    derive(module.getPath(), "CUBE", "SALES");
    // Setting Level folders to true gives one folder per level, named dimension_level.
    String result = derive(module.getPath(), "DIMENSION", "PRODUCTS", "Level folders", "true");

    WBQueryObject category = (WBQueryObject) bi.findChild("PRODUCTS_CATEGORY");
    WBQueryObject product = (WBQueryObject) bi.findChild("PRODUCTS_PRODUCT");
    assertNotNull(category);
    assertNotNull(product);
    assertTrue(result, result.contains(product.getPath()));
    // The PRODUCT folder's first join refers to the CATEGORY folder, the level above it.
    WBJoin levelJoin = children(product, WBJoin.class).get(0);
    assertSame(category, levelJoin.getReferencedWBQueryObject());

    // Hierarchy STANDARD becomes drill path PRODUCTS_STANDARD, with a drill level for each of its
    // 2 levels and 1 segment between them.
    WBDrillPath path = (WBDrillPath) bi.findChild("PRODUCTS_STANDARD");
    assertEquals(2, children(path, WBDrillLevel.class).size());
    assertEquals(1, children(path, WBDrillPathSegment.class).size());

    // The dimension still gets its own PRODUCTS folder, and the cube's join now refers to it.
    WBQueryObject dimFolder = (WBQueryObject) bi.findChild("PRODUCTS");
    WBJoin cubeJoin = (WBJoin) bi.findChild("SALES").findChild("PRODUCTS_SALES");
    assertSame(dimFolder, cubeJoin.getReferencedWBQueryObject());
  }

  @Test
  public void collectionBecomesBusinessAreaOfItsDerivedFolders() throws Exception
  {
    // A skipping hierarchy derives ITEMS into level folders, each from its level.
    WBContext items = module.createChild("DIMENSION", "ITEMS");
    level(items, "DEPT", "PRODUCTS_TAB", null, "CATEGORY_ID", "CATEGORY_NAME");
    level(items, "CLASS", "PRODUCTS_TAB", "CATEGORY_ID", "PRODUCT_ID", "PRODUCT_NAME");
    level(items, "SKU", "PRODUCTS_TAB", "PRODUCT_ID", "PRODUCT_ID", "PRODUCT_NAME");
    items.createChild("HIERARCHY", "STANDARD").setProperty("LEVELS", "DEPT,CLASS,SKU");
    // SHORT goes straight from DEPT to SKU, skipping CLASS.
    items.createChild("HIERARCHY", "SHORT").setProperty("LEVELS", "DEPT,SKU");
    WBContext collection = project.createChild("COLLECTION", "SALES_AREA");
    // OBJECTS lists the collection's members as module-relative paths, comma separated.
    collection.setProperty("OBJECTS", "DW/SALES,DW/PRODUCTS,DW/ITEMS");

    // Collections sit under the project, so the project is the context here.
    String result = derive(project.getPath(), "COLLECTION", "SALES_AREA");

    WBContext area = bi.findChild("SALES_AREA");
    assertTrue(result, result.contains(area.getPath()));
    // The area's OBJECTS lists the derived folders in the collection's order. PRODUCTS gives one
    // folder, while ITEMS expands into its three level folders in STANDARD's order, although no
    // Level folders field was typed.
    assertEquals(bi.findChild("SALES").getPath() + "," + bi.findChild("PRODUCTS").getPath() + ","
                 + bi.findChild("ITEMS_DEPT").getPath() + "," + bi.findChild("ITEMS_CLASS").getPath()
                 + "," + bi.findChild("ITEMS_SKU").getPath(),
                 area.getProperty("OBJECTS"));
  }

  @Test
  public void ruleSetNamingMissingJarIsReportedAndEarlierRulesStillRun() throws Exception
  {
    File rules = ruleFolder();
    // Lists the fact rule from the bundled folder first, then a dimension rule whose JAR file does
    // not exist.
    useRuleSet("<Derivation_Rule JarFile='" + new File(rules, "iodwbfact.jar") + "' XMLFile='"
               + new File(rules, "iodwbfact.xml") + "'/>"
               + "<Derivation_Rule JarFile='missing.jar' XMLFile='iodwbdimension.xml'/>");

    // System.err is swapped for a buffer to catch the load error and is restored in finally even
    // if derive throws; autoflush writes each line through at once.
    PrintStream err = System.err;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    System.setErr(new PrintStream(captured, true));
    try
    {
      derive(module.getPath(), "CUBE", "SALES");
    }
    finally
    {
      System.setErr(err);
    }
    // The missing JAR is reported on stderr, and the fact rule listed before it still derives the
    // SALES folder.
    assertTrue(captured.toString(), captured.toString().contains(
      "The derivation rule missing.jar cannot be loaded: The rule JAR cannot be opened"));
    assertTrue(bi.findChild("SALES") instanceof WBQueryObject);
  }

  @Test
  public void ruleSetWithoutGlobalParametersDerivesWithTheirDefaults() throws Exception
  {
    File rules = ruleFolder();
    StringBuilder services = new StringBuilder();
    // Lists the bundled fact, dimension and collection rules, each a JAR with its XML file.
    for (String rule : new String[] {"iodwbfact", "iodwbdimension", "iodwbcollection"})
      services.append("<Derivation_Rule JarFile='" + new File(rules, rule + ".jar") + "' XMLFile='"
                      + new File(rules, rule + ".xml") + "'/>");
    useRuleSet(services.toString());
    WBContext collection = project.createChild("COLLECTION", "SALES_AREA");
    collection.setProperty("OBJECTS", "DW/SALES,DW/PRODUCTS");

    // Calls the framework directly, without Tcl or dialog; the rule set written here has no global
    // parameters section.
    derivationFramework.derive(collection, "BI", null);

    WBQueryObject products = (WBQueryObject) bi.findChild("PRODUCTS");
    // The logical name stays PRODUCTS, unlike the mixed-case Sales the dialog run gives.
    assertEquals("PRODUCTS", products.getLogicalName());
    assertEquals(bi.findChild("SALES").getPath() + "," + products.getPath(),
                 bi.findChild("SALES_AREA").getProperty("OBJECTS"));
  }

  private static File ruleFolder()
  {
    // Works only while ruleset.xml is a plain file on disk, since getPath inside a JAR does not
    // name a usable folder.
    return new File(derivationFramework.class.getResource("/oracle/wh/iobuilder/rules/ruleset.xml")
                      .getPath()).getParentFile();
  }

  /** Points the derivation framework at a rule set of the given services. */
  private static void useRuleSet(String services) throws IOException
  {
    File ruleSet = File.createTempFile("ruleset", ".xml");
    ruleSet.deleteOnExit();
    Files.writeString(ruleSet.toPath(), "<rule_set Version='1'><Loadable_Services>" + services
                                        + "</Loadable_Services></rule_set>");
    // tearDown clears this property after each test.
    System.setProperty(derivationFramework.RULE_SET_PROPERTY, ruleSet.getPath());
  }
}
