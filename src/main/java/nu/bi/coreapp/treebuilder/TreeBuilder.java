/*
 * Turns XML input into a linked tree of nodes. Each parseXML overload makes a non-validating pull
 * parser with namespace processing off, stores it in the parser field and calls readNode once.
 * readNode pulls tokens and recurses on each start tag, linking the nodes it gets back into a
 * first-child and sibling chain until the matching end tag. The root tag is saved when it opens so
 * that its namespace declarations can be added to its attributes when it closes.
 */
package nu.bi.coreapp.treebuilder;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import lombok.SneakyThrows;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Builds a TreeNode tree from XML using a non-validating XmlPullParser.
 * Namespace declarations of the root are added to the root tag as xmlns attributes.
 *
 * Not thread-safe: each instance holds a single parser.
 */
public class TreeBuilder {

	public XmlPullParser parser = null;

	/**
	 * Set when the depth-1 start tag is read, and read back when that element's end tag arrives.
	 */
	public TagNode rootTag = null;

	public TreeBuilder() {

		super();

		this.parser = null;
		this.rootTag = null;
	}

	/*
	 * Reads tokens until a node is complete; start tags recurse to collect their children.
	 */
	@SneakyThrows
	public final TreeNode readNode() {

		TreeNode node = null;

		// firstChild and lastChild are local to each call, so every start tag collects only its
		// own children, and lastChild lets each new child be linked without walking the chain.
		TreeNode firstChild = null;

		TreeNode lastChild = null;

		boolean gotNode = false;

		do {

			// nextToken, unlike next, also reports comments, entity references and whitespace as
			// separate tokens. @SneakyThrows lets its checked exceptions escape this method
			// without a throws clause.
			int type = this.parser.nextToken();

			String elementName;

			String elementPrefix;

			String elementNamespace;

			if (type == XmlPullParser.START_TAG) {

				int attributeCount;

				AttributeList attributes;

				elementName = this.parser.getName();
				elementPrefix = this.parser.getPrefix();
				elementNamespace = this.parser.getNamespace();

				TagNode tag = new TagNode(elementName, elementPrefix, elementNamespace);

				attributeCount = this.parser.getAttributeCount();

				// An element without attributes gets a null list, not an empty one.
				if (attributeCount < 1) {
					attributes = null;
				} else {
					attributes = new AttributeList();

					for (int i = 0; i < attributeCount; i++) {
						String name = this.parser.getAttributeName(i);

						Attribute attribute = new Attribute(name);

						attribute.setAttrType(this.parser.getAttributeType(i));

						attribute.setValue(this.parser.getAttributeValue(i));

						attributes.append(attribute);
					}
				}

				tag.setAttrList(attributes);
				int depth = this.parser.getDepth();
				// Remember the root tag
				if (depth == 1) {
					this.rootTag = tag;
				}

				// Each recursive call returns one completed node: a child element with its whole
				// subtree, a text, comment or entity node, or an EndTag, which ends this list and
				// is not linked in. For <a>x<b/></a> the calls return text x, element b, then
				// EndTag a, so a's child is x with sibling b.
				for (;;) {

					TreeNode child = readNode();

					if (child instanceof EndTag) {
						break;
					} else {
						if (firstChild == null) {
							firstChild = child;
							lastChild = firstChild;
						} else {
							lastChild.setSibling(child);
							lastChild = child;
						}
					}
				}
				tag.setChild(firstChild);
				node = tag;
				gotNode = true;
			} else if (type == XmlPullParser.COMMENT) {
				String commentText = this.parser.getText();
				node = new TextNode(TreeNodeType.COMMENT, commentText);
				gotNode = true;
			} else if (type != XmlPullParser.IGNORABLE_WHITESPACE
					&& (type != XmlPullParser.TEXT || this.parser.isWhitespace())) {
				if (type == XmlPullParser.ENTITY_REF) {
					String entityText = this.parser.getText();
					node = new EntityRefNode(entityText);
					gotNode = true;
				} else if (type == XmlPullParser.END_TAG) {

					elementName = this.parser.getName();
					node = new EndTag(elementName);
					gotNode = true;

					// On an end tag the parser reports the depth of the element being closed, so 1
					// means the root.
					int depth = this.parser.getDepth();

					// Closing the root: add its namespace declarations as xmlns attributes
					if (depth == 1) {
						AttributeList rootAttributes = this.rootTag.getAttrList();
						// The root's declarations are the namespace-stack entries from
						// getNamespaceCount(0) up to getNamespaceCount(1) minus one. They are
						// walked from last to first, and each is handed to insert. With counts 0
						// and 2, i runs 1 and then 0.
						int firstNamespace = this.parser.getNamespaceCount(depth - 1);
						int endNamespace = this.parser.getNamespaceCount(depth);

						for (int i = endNamespace - 1; i >= firstNamespace; i--) {
							String namespacePrefix = this.parser.getNamespacePrefix(i);
							String namespaceURI = this.parser.getNamespaceUri(i);
							Attribute namespaceAtt = new Attribute(namespacePrefix, "xmlns", namespaceURI);
							namespaceAtt.setValue(namespaceURI);
							rootAttributes.insert(namespaceAtt);
						}
					}
				} else if (type == XmlPullParser.END_DOCUMENT) {
					node = new EndTag("END DOCUMENT");
					gotNode = true;
				}
			} else {
				String text = this.parser.getText();
				node = new TextNode(text);
				gotNode = true;
			}
		} while (!gotNode);

		return node;
	}

	/**
	 * Returns the first node readNode completes. The three overloads differ only in how the input
	 * is handed to the parser.
	 */
	public TreeNode parseXML(FileReader reader) throws XmlPullParserException, IOException {

		TreeNode treeNode = null;

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(false);
		factory.setValidating(false);
		this.parser = factory.newPullParser();
		if (this.parser != null) {
			this.parser.setInput(reader);
			treeNode = this.readNode();
		}
		// null if no parser could be created
		return treeNode;
	}

	public TreeNode parseXML(InputStream inStream) throws XmlPullParserException, IOException {

		TreeNode treeNode = null;

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(false);
		factory.setValidating(false);
		this.parser = factory.newPullParser();
		if (this.parser != null) {
			// A null encoding asks the parser to detect the encoding from the stream itself.
			this.parser.setInput(inStream, null);
			treeNode = this.readNode();
		}
		// null if no parser could be created
		return treeNode;
	}

	public TreeNode parseXML(StringReader reader) throws XmlPullParserException, IOException {

		TreeNode treeNode = null;

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(false);
		factory.setValidating(false);
		this.parser = factory.newPullParser();

		if (this.parser != null) {
			this.parser.setInput(reader);
			treeNode = this.readNode();
		}
		// null if no parser could be created
		return treeNode;
	}

}
