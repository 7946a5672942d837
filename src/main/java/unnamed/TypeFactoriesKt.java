/*
 * Static pass-throughs. Each method hands its arguments unchanged to the method of the same name
 * on TypeFactories and returns that result, so all the behavior lives in TypeFactories and either
 * entry point gives the same outcome.
 */
package unnamed;

import java.util.List;

public abstract class TypeFactoriesKt {
    public static final TypeDescriptor createDescriptor(TypeInfo type, List list, Context context) {
        return TypeFactories.createDescriptor(type, list, context);
    }

    public static final TypeDescriptor createMember(Token token, MemberInfo member) {
        return TypeFactories.createMember(token, member);
    }

    public static final TypeDescriptor createRootType(TypeInfo type) {
        return TypeFactories.createRootType(type);
    }

    public static final TypeDescriptor createNullable(Token token, MemberInfo member) {
        return TypeFactories.createNullable(token, member);
    }

    public static final List getParameters(Token token, List list, boolean flag) {
        return TypeFactories.getParameters(token, list, flag);
    }
}
