package nu.bi.coreapp.treebuilder;

/**
 * Kinds of node produced by TreeBuilder. END_TAG only marks the end of an element (or of the
 * document) while parsing and never appears in a finished tree.
 */
public enum TreeNodeType {
	TAG,
	TEXT,
	COMMENT,
	ENTITY_REF,
	END_TAG
}
