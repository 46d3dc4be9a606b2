/*
 * Parses one XML string through three inputs, a StringReader, a UTF-8 byte stream and a FileReader
 * on a temporary file, and expects identical TreeToXML output each time. It also pins the exact
 * layout of TreeToXML and TreeToString, including the comment.
 */
package nu.bi.coreapp.treebuilder;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import org.junit.Test;

public class TreeBuilderTest {
  static final String XML = "<page a=\"1\">\n  <title>Hi</title><!--c--><list><item/><item>x &amp; y</item></list></page>";

  @Test public void parseOverloadsToStringAndXml() throws Exception {
    TreeNode t = new TreeBuilder().parseXML(new StringReader(XML));
    String xml = new TreeToXML(t).toString();
    // &amp; is decoded to & and is not escaped again on output; the comment node is kept as its
    // own line.
    assertEquals("<page a=\"1\">\n    <title>Hi</title>\n<!--c-->\n    <list><item/>\n        <item>x & y</item></list>\n    </page>\n\n", xml);
    assertEquals("<page \n  <title Hi > \n<--c--> \n  <list item \n    <item x & y > \n  > \n> \n", new TreeToString(t).toString());
    assertEquals(xml, new TreeToXML(new TreeBuilder().parseXML(
        new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)))).toString());
    // The file is deleted in finally, even when the assertion fails.
    Path f = Files.createTempFile("tree", ".xml");
    Files.writeString(f, XML);
    try (FileReader r = new FileReader(f.toFile())) {
      assertEquals(xml, new TreeToXML(new TreeBuilder().parseXML(r)).toString());
    } finally {
      Files.delete(f);
    }
  }
}
