// Stand-in for androidx.databinding.DataBindingComponent, which the data-binding compiler
// generates into each app: an empty interface (the app declares no binding adapters on it).
package androidx.databinding;

public interface DataBindingComponent {
}
