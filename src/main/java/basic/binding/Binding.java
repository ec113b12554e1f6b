/*
 * One declared binding: the bound type, and either an implementation, an instance or a scope
 * annotation. The chain methods fill it in; bind chooses scope or implementation by the class.
 */
package basic.binding;

import java.lang.annotation.Annotation;

@SuppressWarnings("rawtypes")
public class Binding {
    public final Class type;
    public Class implementation;
    public Object instance;
    public final Scope scope = new Scope();

    public static class Scope {
        public Class<? extends Annotation> annotation;
    }

    Binding(Class type) {
        this.type = type;
    }

    public Binding to(Class implementation) {
        this.implementation = implementation;
        return this;
    }

    public Binding toInstance(Object instance) {
        this.instance = instance;
        return this;
    }

    @SuppressWarnings("unchecked")
    public Binding in(Class annotation) {
        scope.annotation = annotation;
        return this;
    }

    public Binding scope(Class annotation) {
        return in(annotation);
    }

    public Binding bind(Class cls) {
        return cls.isAnnotation() ? in(cls) : to(cls);
    }
}
