package nu.bi.coreapp.treebuilder;

/**
 * One attribute of a tag. toString() gives the name as written in XML: "prefix:name", or
 * "xmlns:prefix" for a namespace declaration, or just the name when there is no prefix.
 */
public class Attribute {

	private final String mPrefix;

	private final String mName;

	private String mValue = null;

	private String mAttrType = null;

	public Attribute(String name) {
		this(null, name, null);
	}

	public Attribute(String prefix, String name, String value) {
		super();
		this.mPrefix = prefix;
		this.mName = name;
		this.mValue = value;
	}

	public String getAttrType() {
		return this.mAttrType;
	}

	public void setAttrType(String attrType) {
		this.mAttrType = attrType;
	}

	public String getValue() {
		return this.mValue;
	}

	public void setValue(String value) {
		this.mValue = value;
	}

	@Override
	public String toString() {
		if (this.mPrefix == null || this.mPrefix.length() == 0) {
			return this.mName;
		} else if ("xmlns".equals(this.mName)) {
			return this.mName + ":" + this.mPrefix;
		} else {
			return this.mPrefix + ":" + this.mName;
		}
	}
}
