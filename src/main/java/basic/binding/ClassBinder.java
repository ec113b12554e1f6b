/*
 * Collects bindings declared with bind(...) chains; types given as skip are left out of
 * getBindings, so a caller can bind them another way.
 */
package basic.binding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("rawtypes")
public class ClassBinder {
    private final List<Binding> bindings = new ArrayList<>();
    private final List<Class> skip;

    public ClassBinder(Class... skip) {
        this.skip = Arrays.asList(skip);
    }

    public Binding bind(Class type) {
        Binding binding = new Binding(type);
        bindings.add(binding);
        return binding;
    }

    public List<Binding> getBindings() {
        List<Binding> result = new ArrayList<>();
        for (Binding binding : bindings) {
            if (!skip.contains(binding.type)) result.add(binding);
        }
        return result;
    }
}
