/*
 * Gson type token that keeps the generic type ArrayList<String> for deserializing.
 */
package adcontroller

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<ArrayList<String>>() {}
