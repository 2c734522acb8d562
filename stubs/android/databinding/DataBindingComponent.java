// Stand-in for the data-binding runtime (android.databinding, not served): the component that
// would provide binding adapter instances; the bindings here use static adapters only.
package android.databinding;

public interface DataBindingComponent {
}
