package unnamed;

import java.util.List;

/**
 * A user environment made by \newenvironment: \begin{name} with its arguments expands to
 * beginBody, the environment's content, then endBody; defaultArg is the default of an optional
 * first argument.
 */
public final class EnvironmentDefinition {
    public final String name;
    public final int argCount;
    public final List beginBody;
    public final List endBody;
    public final List defaultArg;

    public EnvironmentDefinition(String name, int argCount, List beginBody, List endBody, List defaultArg) {
        name.getClass();
        beginBody.getClass();
        endBody.getClass();
        this.name = name;
        this.argCount = argCount;
        this.beginBody = beginBody;
        this.endBody = endBody;
        this.defaultArg = defaultArg;
    }

    @Override
    public final String toString() {
        return "EnvironmentDefinition(name=" + this.name + ", argCount=" + this.argCount + ", beginBody=" + this.beginBody
                + ", endBody=" + this.endBody + ", defaultArg=" + this.defaultArg + ")";
    }
}
