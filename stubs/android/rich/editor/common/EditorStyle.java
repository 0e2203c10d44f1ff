// Stand-in for the rich.editor.common library (no registry serves it): the styles the app reads.
package rich.editor.common;

public enum EditorStyle {
    BOLD,
    ITALIC,
    STRIKETHROUGH,
    UNDERLINE
}
