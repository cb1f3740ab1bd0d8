/*
 * Converts between plain Java objects and the org.json.alipay object type by reflecting over
 * declared fields, from the concrete class up to but not including Object. fromJson builds an
 * instance with the no-arg constructor and fills fields through JsonDecoder. toMap collects
 * non-static, non-null field values through JsonEncoder into a map keyed by field name. canHandle
 * claims every type.
 */
package com.meta.android.mpg.mix.json;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

import org.json.alipay.b;

public final class ReflectiveJsonAdapter
  implements JsonConverter, JsonTypeConverter {
  @Override
  public final boolean canHandle(Class<?> type) {
    return true;
  }

  @Override
  public final Object fromJson(Object json, Type type) {
    Object obj = null;
    // Only an instance whose class is exactly b is converted; a subclass or any other value yields
    // null.
    if (!json.getClass().equals(b.class)) {
      return null;
    }
    b object = (b) json;
    Class<?> clazz = (Class<?>) type;
    try {
      // Needs an accessible no-arg constructor; reflection failures are rethrown unchecked through
      // sneakyThrow.
      obj = clazz.newInstance();
      while (!clazz.equals(Object.class)) {
        final Field[] classFields = clazz.getDeclaredFields();
        if (classFields != null && classFields.length > 0) {
          for (Field field : classFields) {
            String key = field.getName();
            Type fieldType = field.getGenericType();
            if (object.b(key)) {
              field.setAccessible(true);
              field.set(obj, JsonDecoder.decode(object.a(key), fieldType));
            }
          }
        }
        clazz = clazz.getSuperclass();
      }
    } catch (Exception e) {
      throw sneakyThrow(e);
    }
    return obj;
  }

  /**
   * 函数名：toMap
   * 功能描述：将对象转成json对象
   */
  @Override
  public final Object toMap(Object obj) {
    // A TreeMap keeps the keys sorted by field name, so the output order does not depend on
    // reflection order.
    Map result = new TreeMap();
    Class<?> clazz = obj.getClass();

    try {
      while (true) {
        final Field[] clazzField = clazz.getDeclaredFields();
        if (clazz.equals(Object.class)) {
          return result;
        }

        if (clazzField != null && clazzField.length > 0) {
          for (Field field : clazzField) {
            Object v = null;
            // Skips the synthetic reference an inner class holds to its enclosing instance, and
            // static fields, which belong to no instance.
            if (field == null || obj == null || "this$0".equals(field.getName()) || Modifier.isStatic(field.getModifiers())) {
              continue;
            }

            boolean oldValue = field.isAccessible();
            field.setAccessible(true);
            Object value = field.get(obj);
            // Null field values are left out of the map rather than stored as null.
            if (value != null) {
              field.setAccessible(oldValue);
              v = JsonEncoder.encode(value);
            }

            if (v != null) {
              result.put(field.getName(), v);
            }
          }
        }
        clazz = clazz.getSuperclass();
      }
    } catch (IllegalAccessException e) {
      throw sneakyThrow(e);
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
