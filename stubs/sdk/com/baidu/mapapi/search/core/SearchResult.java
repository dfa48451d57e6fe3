// Stand-in for the Baidu search service: what every search answers, with its error.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO { NO_ERROR, RESULT_NOT_FOUND }

    public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
}
