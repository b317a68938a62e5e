package androidx.databinding;

import com.dornevia.falcon.LayoutBinderMapper;

/**
 * What the data-binding compiler generates for the app: DataBindingUtil loads this class and asks
 * it for every binding, so it hands the app's layouts to LayoutBinderMapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new LayoutBinderMapper());
    }
}
