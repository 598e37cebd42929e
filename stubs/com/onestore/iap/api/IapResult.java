/*
 * Stand-in for the ONE store in-app purchase library (com.onestore.iap.api), which no registry
 * serves: the result of a failed call, a code and its description.
 */
package com.onestore.iap.api;

public class IapResult {
    private final int code;
    private final String description;

    public IapResult(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public boolean equalCode(int code) {
        return this.code == code;
    }

    @Override
    public String toString() {
        return "IapResult{code=" + code + ", description=" + description + "}";
    }
}
