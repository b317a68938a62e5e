package androidx.databinding;

/**
 * What the data-binding compiler generates for the app: no binding adapter here needs an
 * instance, so the component has no members.
 */
public interface DataBindingComponent {
}
