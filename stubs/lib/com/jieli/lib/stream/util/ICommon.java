// Replacement of the device SDK's common-constants interface (com.jieli.lib.stream); the app
// implements it but reads none of its members.
package com.jieli.lib.stream.util;

public interface ICommon {
}
