/* Stand-in for the Downjoy SDK's error, handed to the error callbacks. */
package com.downjoy;

public class DownjoyError {
}
