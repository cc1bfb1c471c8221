/*
 * Declares an empty package-private class with no fields or methods.
 */
package jalmeto.simulator.manager;

class NetworkSetup$1 {}
