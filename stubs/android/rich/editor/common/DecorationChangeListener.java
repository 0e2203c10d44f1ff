// Stand-in for the rich.editor.common library (no registry serves it).
package rich.editor.common;

import java.util.List;

public interface DecorationChangeListener {
    void onDecorationChanged(String text, List<EditorStyle> types);
}
