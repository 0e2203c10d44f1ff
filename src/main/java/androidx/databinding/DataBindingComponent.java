package androidx.databinding;

/**
 * The data binding runtime refers to this interface; the data binding compiler normally writes it
 * into the app. This app's layouts use no binding adapters that need a component, so it is empty.
 */
public interface DataBindingComponent {
}
