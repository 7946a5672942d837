/*
 * Reads typed primitive, string and null values one at a time, with peekToken to look ahead and
 * beginNested returning a reader for a context. readWith hands decoding to a Deserializer, and
 * ReaderHelper offers the same call as a static method.
 */
package unnamed;

public interface ValueReader {
   int readInt();

   Object readWith(Deserializer deserializer);

   char readChar();

   String readString();

   float readFloat();

   boolean isNull();

   long readLong();

   byte readByte();

   double readDouble();

   boolean readBoolean();

   short readShort();

   Void readNull();

   int readIntAs(ReadContext context);

   TypeAdapter readAdapted(ReadContext context);

   ValueReader beginNested(ReadContext context);

   Token peekToken();

   abstract class ReaderHelper {
      // Lets the deserializer read its value from the given reader.
      public static Object deserializeWith(ValueReader reader, Deserializer deserializer) {
         return deserializer.deserialize(reader);
      }
   }
}
