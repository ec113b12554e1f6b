/*
 * Text entries in and out; dequeue's found tells whether it returned content.
 */
package messaging;

public interface SpoolApi {
  void enqueue(String content);

  ReadResult dequeue();

  class ReadResult {
    public boolean found;
    public String content;
  }
}
