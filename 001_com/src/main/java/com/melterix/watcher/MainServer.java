package com.melterix.watcher;

public class MainServer {

  /**
   * Main method.
   * 
   * @param args
   *          command line arguments
   */
  public static void main(String[] args) {
    // Fully qualified, since the bare class name would mean this class and recurse forever.
    com.calrovik.service.watcher.MainServer.main(args);
  }
}
