// Stand-in for the annotation a.b.a.p (obfuscated name) that entity/ToolsListItem puts on a field. It has no elements.
package a.b.a;

public @interface p {
}
