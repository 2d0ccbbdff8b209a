package com.talrotia.storage.staticdata;

/**
 * Static data of one forex pair: level, code and names, the same fields as an index.
 */
public class ForexBaseInfo extends IndexBaseInfo {
}
