package com.selnolia.reference.apps.configurator;

import java.lang.reflect.Proxy;
import java.util.Map;

/** Plain servlet API objects for tests: attributes live in the given map, other getters answer from name/value pairs. */
public final class Fakes {

  private Fakes() {
  }

  /** getAttribute/setAttribute/removeAttribute use attrs; any other method answers the value given for its name, else null. */
  public static <T> T fake(Class<T> type, Map<String, Object> attrs, Object... answers) {
    // A dynamic proxy, so type must be an interface. Unmatched methods return null, which fails
    // for methods with a primitive return type.
    return type.cast(Proxy.newProxyInstance(Fakes.class.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
      switch (m.getName()) {
        case "getAttribute": return attrs.get(args[0]);
        case "setAttribute": return attrs.put((String) args[0], args[1]);
        case "removeAttribute": return attrs.remove(args[0]);
        default:
          // answers is read as name/value pairs; the first matching name wins and an odd trailing
          // entry is ignored.
          for (int i = 0; i + 1 < answers.length; i += 2) {
            if (m.getName().equals(answers[i])) {
              return answers[i + 1];
            }
          }
          return null;
      }
    }));
  }
}
