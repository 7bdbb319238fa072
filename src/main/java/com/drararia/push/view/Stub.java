/*
 * Empty package-private class with no members or behavior.
 */
package com.drararia.push.view;

class Stub {
}
