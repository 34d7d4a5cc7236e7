package kd.bos.mservice.spi.define;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Arrays;

public class MServiceParameterParser {

    /**
     * The parameter names as written in the source, entry j naming parameter j. They are kept in
     * the class file when it is compiled with -parameters; otherwise they read arg0, arg1, ...
     */
    public static String[] getParameterNames(Method method) {
        return Arrays.stream(method.getParameters()).map(Parameter::getName).toArray(String[]::new);
    }
}
