// The app-level mapper that DataBindingUtil instantiates; the data binding compiler generates it
// per app. It merges the app's mapper, which lists the SDK's and the base adapters' mappers.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.renrirel.knownuggets.service.DataBinderMapperImpl());
    }
}
