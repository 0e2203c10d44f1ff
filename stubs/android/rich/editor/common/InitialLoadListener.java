// Stand-in for the rich.editor.common library (no registry serves it).
package rich.editor.common;

public interface InitialLoadListener {
    void onPageLoaded(boolean isReady);
}
