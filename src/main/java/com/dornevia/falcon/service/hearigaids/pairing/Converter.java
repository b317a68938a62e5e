/*
 * Single-method mapping from an input of one type to a result of another.
 */
package com.dornevia.falcon.service.hearigaids.pairing;

public interface Converter <T, R>{
    R convert (T input);
}
