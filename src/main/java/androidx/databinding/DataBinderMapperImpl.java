package androidx.databinding;

/**
 * The mapper DataBindingUtil loads at start-up. It merges the app's own mapper, which in turn pulls
 * in the data binding library's adapter mapper through collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.pelvomex.officemessenger.DataBinderMapperImpl());
  }
}
