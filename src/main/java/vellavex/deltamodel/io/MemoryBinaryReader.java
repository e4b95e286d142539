/*
 * Reads a delta model held in memory as separate byte arrays supplied by a BinaryModelWrapper: a
 * type-string table plus object, relation, variant, context-mapping, implicit-checkin,
 * checkout-hint and UUID-to-XMI-ID sections. Every read goes through one cursor, _startAdress,
 * which each primitive reader advances and which snaps back to zero when a FILE_END int is read,
 * so reading a section through to its end marker is what lets the next section start at its own
 * beginning. readStringsByteArray has to run before object, attribute and relation reads, because
 * those resolve class, attribute, value and relation names from integer keys in the table it
 * fills. Each record read stores its parts in fields that the getters return until the next read
 * overwrites them, and the int that ends an object block is kept as the marker the caller
 * dispatches on. Optional parts are read only when the wrapper's version passes the matching
 * version check, so the byte layout depends on the model version.
 */
package vellavex.deltamodel.io;

import static vellavex.deltamodel.data.ModelConversionConstants.*;

import vellavex.deltamodel.data.BinaryModelWrapper;
import vellavex.deltamodel.dataconversion.DatatypeConversionUtil;
import vellavex.deltamodel.io.filter.AbstractBinaryReader;

import com.itiv.generalStore.model.ObjectStatusFlagsUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoryBinaryReader extends AbstractBinaryReader
{

   /**
    * Read position shared by every section array; the primitive readers advance it by the bytes
    * they consume and reset it to zero on an end value, so it is only meaningful for whichever
    * array is currently being read.
    */
   private int _startAdress;
   private final BinaryModelWrapper _modelWrapper;
   /**
    * Filled by readStringsByteArray and used to resolve every integer key for class names,
    * attribute names, values, locales and relation names; a key with no entry resolves to null.
    */
   protected Map<Integer, String> _key2String;
   private String _oldUUID;
   private String _newUUID;
   private String _uuid;
   private boolean _isCheckedOut;
   private String _objectName;
   private String _objectClass;
   private String _attName;
   private long _prkOfAtt;
   private long _prkOfObj;
   private long _prkOfRel;
   private String _attValue;
   private String _attLocale;
   private boolean _attSvnRelevant;
   private String _sourceObject;
   private String _relationTargetObject;
   private String _relationTargetObjectUUID;
   /**
    * Starts at -1 and changes only when the version check against 1.3 lets readRelationTargetPart
    * read a revision; otherwise the previous value stays.
    */
   private long _relationTargetRevisionId = -1;
   private String _relationName;
   /**
    * The int that ended the last block read, returned by getNextMarker so the caller can decide
    * which read comes next.
    */
   private int _marker;
   private long _primaryKey;
   private long _revisionId;
   private long _branchId;
   private long _compositeParentId;
   /**
    * Bit set built by readObjectInfo; for the older formats only the bits of the parsed booleans
    * are changed, so every other bit keeps what the previous object left.
    */
   private int _objectStatusFlags;
   private boolean _relationTargetNoReadAccess;
   private boolean _remainingReusesHaveReadAccess;
   private boolean _noMoreReusesExisting;
   private String _parentVersionId;
   private String _metaModelInfo;

   public MemoryBinaryReader(BinaryModelWrapper modelWrapper)
   {
      super();
      // An empty table and a zero cursor mean the first read starts at the beginning of whichever
      // array it is given.
      this._key2String = new HashMap<Integer, String>();
      this._startAdress = 0;
      this._modelWrapper = modelWrapper;
   }

   /**
    * Each entry is the tag -2, an int key and a string; from version 2.2 the string has a 4-byte
    * length, before that a 2-byte length. FILE_END ends the loop and also rewinds the cursor for
    * the next section. Any other tag returns the count so far negated: two entries then FILE_END
    * give 2, two entries then an unknown tag give -2.
    */
   @Override
   public final int readStringsByteArray() throws UnsupportedEncodingException
   {
      int majorVersion = this._modelWrapper.getMajorVersion();
      int minorVersion = this._modelWrapper.getMinorVersion();
      int tablesize = 0;
      boolean continueReading = true;
      while (continueReading)
      {
         int key;
         String value;
         switch (readNextInt(this._modelWrapper.getTypestringDynamicByteArray().getBytesArray()))
         {
            case -2:
               key = readNextInt(this._modelWrapper.getTypestringDynamicByteArray().getBytesArray());
               if ((majorVersion == 2 && minorVersion >= 2) || majorVersion > 2)
               {
                  value = readNextLongString(this._modelWrapper.getTypestringDynamicByteArray().getBytesArray());
               }
               else
               {
                  value = readNextString(this._modelWrapper.getTypestringDynamicByteArray().getBytesArray());
               }
               // A repeated key replaces the earlier string.
               this._key2String.put(key, value);
               tablesize++;
               break;
            case FILE_END:
               continueReading = false;
               break;
            default:
               return tablesize * -1;
         }
      }
      return tablesize;
   }

   @Override
   public int readNextType()
   {
      // A FILE_END value read here also rewinds the cursor to zero.
      return readNextInt(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray());
   }

   /**
    * A removed-object record is the UUID, then the name, the reuse read-access flag and the
    * no-more-reuses flag only as the checks against 1.5, 2.7 and 2.8 allow, and finally the int
    * that starts the next block. Parts skipped for older versions keep the previous record's
    * values.
    */
   @Override
   public void readRemovedMetaData() throws UnsupportedEncodingException
   {
      this._uuid = readNextString(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray());
      if (VersionCompareUtil.isVersionGreaterThan(this._modelWrapper, 1, 5))
      {
         this._objectName = readNextString(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray());
      }
      if (VersionCompareUtil.isVersionGreaterThan(this._modelWrapper, 2, 7))
      {
         this._remainingReusesHaveReadAccess = readNextBoolean(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray());
      }
      if (VersionCompareUtil.isVersionGreaterThan(this._modelWrapper, 2, 8))
      {
         this._noMoreReusesExisting = readNextBoolean(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray());
      }
      this._marker = readNextType();
   }

   @Override
   public void readReadOnlyMetaData() throws IOException
   {
      // Read-only records hold just a UUID followed by the next block marker.
      this._uuid = readNextString(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray());
      this._marker = readNextType();
   }

   @Override
   public void readNoReadAccessMetaData() throws IOException
   {
      // The parent version id is set nowhere else, so getParentVersionId reports the last record
      // of this kind.
      this._uuid = readNextString(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray());
      this._parentVersionId = readNextString(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray());
      this._marker = readNextType();
   }

   @Override
   public void readChangedUUID() throws UnsupportedEncodingException
   {
      this._oldUUID = readNextString(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray());
      this._newUUID = readNextString(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray());
      if (VersionCompareUtil.isVersionGreaterThan(this._modelWrapper, 1, 4))
      {
         // The state is stored as text, and Boolean.parseBoolean counts only a case-insensitive
         // "true" as checked out; when the version check against 1.4 fails the field keeps its
         // previous value.
         this._isCheckedOut = Boolean.parseBoolean(readNextString(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray()));
      }
      this._marker = readNextType();
   }

   @Override
   public void readObjectInfo() throws UnsupportedEncodingException
   {
      // Reset because relation reads set this flag, so it does not carry the last relation's value
      // into this object.
      this._relationTargetNoReadAccess = false;
      this._objectName = readNextString(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray());
      // The class is stored as a key into the string table, so readStringsByteArray must have run
      // first.
      this._objectClass = this._key2String.get(readNextInt(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray()));
      int majorVersion = this._modelWrapper.getMajorVersion();
      int minorVersion = this._modelWrapper.getMinorVersion();
      if (VersionCompareUtil.isVersionGreaterThan(this._modelWrapper, 1, 1))
      {
         // A single byte, not an int, says whether four 8-byte database ids follow; for any other
         // byte the ids keep their previous values and the UUID comes next.
         short internalMarker = readNextByte(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray());
         if (internalMarker == INTERNAL_DATA_BASE_INFO)
         {
            this._primaryKey = readNextLong(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray());
            this._revisionId = readNextLong(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray());
            this._branchId = readNextLong(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray());
            this._compositeParentId = readNextLong(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray());
         }
      }
      this._uuid = readNextString(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray());
      // Major versions -1 and 1 store flags as separate boolean strings, each setting or clearing
      // one bit: "true", "false", "true" sets bits 1 and 64 and clears bit 131072. A major version
      // other than -1, 1 or 2 reads no flags.
      if (majorVersion == -1)
      {
         this._objectStatusFlags = Boolean.parseBoolean(readNextString(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray())) ? ObjectStatusFlagsUtil.setFlags(this._objectStatusFlags, 1) : ObjectStatusFlagsUtil.clearFlags(this._objectStatusFlags, 1);
         this._objectStatusFlags = Boolean.parseBoolean(readNextString(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray())) ? ObjectStatusFlagsUtil.setFlags(this._objectStatusFlags, 131072) : ObjectStatusFlagsUtil.clearFlags(this._objectStatusFlags, 131072);
         this._objectStatusFlags = Boolean.parseBoolean(readNextString(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray())) ? ObjectStatusFlagsUtil.setFlags(this._objectStatusFlags, 64) : ObjectStatusFlagsUtil.clearFlags(this._objectStatusFlags, 64);
      }
      else if (majorVersion == 1)
      {
         this._objectStatusFlags = Boolean.parseBoolean(readNextString(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray())) ? ObjectStatusFlagsUtil.setFlags(this._objectStatusFlags, 1) : ObjectStatusFlagsUtil.clearFlags(this._objectStatusFlags, 1);
         this._objectStatusFlags = Boolean.parseBoolean(readNextString(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray())) ? ObjectStatusFlagsUtil.setFlags(this._objectStatusFlags, 131072) : ObjectStatusFlagsUtil.clearFlags(this._objectStatusFlags, 131072);
         this._objectStatusFlags = Boolean.parseBoolean(readNextString(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray())) ? ObjectStatusFlagsUtil.setFlags(this._objectStatusFlags, 64) : ObjectStatusFlagsUtil.clearFlags(this._objectStatusFlags, 64);
         // Only minor versions 3 and later of major 1 carry this fourth string, for bit 32.
         if (minorVersion > 2)
         {
            this._objectStatusFlags = Boolean.parseBoolean(readNextString(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray())) ? ObjectStatusFlagsUtil.setFlags(this._objectStatusFlags, 32) : ObjectStatusFlagsUtil.clearFlags(this._objectStatusFlags, 32);
         }
      }
      else if (majorVersion == 2)
      {
         // all flags stored as one int
         this._objectStatusFlags = readNextInt(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray());
      }
      // Derived after every flag format, so isCheckedOut always matches bit 32 of the stored
      // flags.
      this._isCheckedOut = ObjectStatusFlagsUtil.containsFlags(this._objectStatusFlags, 32);
   }

   /**
    * Skips the rest of the current object by consuming its attributes; the int that ends them
    * becomes the next marker when it is a block begin code or FILE_END.
    */
   @Override
   public void navigateToNextObject()
   {
      if (areAttributesFollowed())
      {
         /* read attributes */
         while (readNextAttribute())
         {
            // nothing to do
         }
      }
   }

   @Override
   public BinaryModelWrapper getBinaryModelWrapper()
   {
      return this._modelWrapper;
   }

   @Override
   public boolean areAttributesFollowed()
   {
      // One int is consumed either way; when it is not ATTRIBUTES_BEGIN it is kept as the marker,
      // so the caller must not read it again.
      int nextInt = readNextInt(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray());
      if (nextInt != ATTRIBUTES_BEGIN)
      {
         this._marker = nextInt;
         return false;
      }
      return true;
   }

   /**
    * A non-negative int is a name key followed by a value key and, after the check against 2.9, a
    * locale key and a 2-byte boolean; a negative int ends the list and returns false. Without the
    * 2.9 parts, locale and relevance keep their last values.
    */
   @Override
   public boolean readNextAttribute()
   {
      boolean success = false;
      int nameKey = readNextInt(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray());
      if (nameKey >= 0)
      {
         this._attName = this._key2String.get(nameKey);
         this._attValue = this._key2String.get(readNextInt(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray()));
         if (VersionCompareUtil.isVersionGreaterThan(this._modelWrapper, 2, 9))
         {
            this._attLocale = this._key2String.get(readNextInt(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray()));
            this._attSvnRelevant = readNextBoolean(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray());
         }
         success = true;
      }
      else
      {
         switch (nameKey)
         {
            case FILE_END:
            case REMOVED_OBJECT_BEGIN:
            case ADDED_OBJECT_BEGIN:
            case CHANGED_OBJECT_BEGIN:
            case EXISTING_OBJECT_BEGIN:
            case NEW_OBJECT_BEGIN:
            case NO_READ_ACCESS_OBJECT_BEGIN:
               this._attName = null;
               this._attValue = null;
               this._attLocale = null;
               this._attSvnRelevant = true;
               this._marker = nameKey;
               break;
            default:
               this._attName = null;
               this._attValue = null;
               this._attLocale = null;
               this._attSvnRelevant = true;
               break;
         }
      }
      return success;
   }

   /**
    * Each database attribute carries an 8-byte primary key after the value key instead of locale
    * and relevance, and only FILE_END and NEW_OBJECT_BEGIN are kept as the marker.
    */
   @Override
   public boolean readNextDBAttribute()
   {
      boolean success = false;
      int nameKey = readNextInt(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray());
      if (nameKey >= 0)
      {
         this._attName = this._key2String.get(nameKey);
         this._attValue = this._key2String.get(readNextInt(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray()));
         this._prkOfAtt = readNextLong(this._modelWrapper.getObjectsDynamicByteArray().getBytesArray());
         success = true;
      }
      else
      {
         switch (nameKey)
         {
            case FILE_END:
            case NEW_OBJECT_BEGIN:
               this._attName = null;
               this._attValue = null;
               this._marker = nameKey;
               break;
            default:
               this._attName = null;
               this._attValue = null;
               break;
         }
      }
      return success;
   }

   @Override
   public int readNextRelationBegin()
   {
      // The Continue methods take an int of this kind as the relation-name key, so they reuse the
      // source object of the previous relation.
      return readNextInt(this._modelWrapper.getRelationsDynamicByteArray().getBytesArray());
   }

   @Override
   public void readNextRelation() throws UnsupportedEncodingException
   {
      this._sourceObject = readNextString(this._modelWrapper.getRelationsDynamicByteArray().getBytesArray());
      this._relationName = this._key2String.get(readNextInt(this._modelWrapper.getRelationsDynamicByteArray().getBytesArray()));
      readRelationTargetPart();
   }

   /**
    * Shared tail of every relation record: target object string and target UUID, then an 8-byte
    * revision after the check against 1.3 and a 2-byte no-read-access boolean after the check
    * against 2.0. Skipped parts keep their previous values.
    */
   private void readRelationTargetPart()
   {
      this._relationTargetObject = readNextString(this._modelWrapper.getRelationsDynamicByteArray().getBytesArray());
      this._relationTargetObjectUUID = readNextString(this._modelWrapper.getRelationsDynamicByteArray().getBytesArray());
      if (VersionCompareUtil.isVersionGreaterThan(this._modelWrapper, 1, 3))
      {
         this._relationTargetRevisionId = readNextLong(this._modelWrapper.getRelationsDynamicByteArray().getBytesArray());
      }
      if (VersionCompareUtil.isVersionGreaterThan(this._modelWrapper, 2, 0))
      {
         this._relationTargetNoReadAccess = readNextBoolean(this._modelWrapper.getRelationsDynamicByteArray().getBytesArray());
      }
   }

   /**
    * The name key was already read by the caller, so only the target part follows and
    * _sourceObject stays from the previous relation.
    */
   @Override
   public void readNextRelationContinue(int code) throws UnsupportedEncodingException
   {
      this._relationName = this._key2String.get(code);
      readRelationTargetPart();
   }

   @Override
   public void readNextDBRelation() throws UnsupportedEncodingException
   {
      // Same layout as readNextRelation with an 8-byte primary key after the target part.
      this._sourceObject = readNextString(this._modelWrapper.getRelationsDynamicByteArray().getBytesArray());
      this._relationName = this._key2String.get(readNextInt(this._modelWrapper.getRelationsDynamicByteArray().getBytesArray()));
      readRelationTargetPart();
      this._prkOfRel = readNextLong(this._modelWrapper.getRelationsDynamicByteArray().getBytesArray());
   }

   @Override
   public void readNextDBRelationContinue(int code) throws UnsupportedEncodingException
   {
      this._relationName = this._key2String.get(code);
      readRelationTargetPart();
      this._prkOfRel = readNextLong(this._modelWrapper.getRelationsDynamicByteArray().getBytesArray());
   }

   /**
    * Reads 4 bytes at the cursor through DatatypeConversionUtil and moves on by 4; a FILE_END
    * value rewinds the cursor to zero, which lets the next section be read from its start.
    */
   private int readNextInt(byte[] bytes)
   {
      int value = DatatypeConversionUtil.convertToInt(bytes, this._startAdress);
      this._startAdress += 4;
      if (value == FILE_END)
      {
         this._startAdress = 0;
         return FILE_END;
      }
      return value;
   }

   /**
    * Two-byte reader; a value of -1 rewinds the cursor to zero just as FILE_END does for ints.
    */
   private short readNextShort(byte[] bytes)
   {
      short value = DatatypeConversionUtil.convertToShort(bytes, this._startAdress);
      this._startAdress += 2;
      if (value == -1)
      {
         this._startAdress = 0;
         return -1;
      }
      return value;
   }

   private boolean readNextBoolean(byte[] bytes)
   {
      // Only a stored 1 reads as true; 0, -1 and every other value read as false.
      if (readNextShort(bytes) == 1)
      {
         return true;
      }
      return false;
   }

   private byte readNextByte(byte[] bytes)
   {
      // One raw byte with no end check; the post-increment moves the cursor past it.
      return bytes[this._startAdress++];
   }

   private long readNextLong(byte[] bytes)
   {
      // Eight bytes with no end check; the cursor moves on by 8.
      long value = DatatypeConversionUtil.convertToLong(bytes, this._startAdress);
      this._startAdress += 8;
      return value;
   }

   /**
    * Builds an unsigned big-endian 16-bit length: the bytes 0x01 and 0x2C give 256 + 44 = 300, so
    * lengths range from 0 to 65535.
    */
   private int readShortIntByteArray(byte[] bytes)
   {
      int value = 0;
      // msb
      value |= bytes[this._startAdress] & 0xFF;
      value <<= 8;
      // lsb
      value |= bytes[this._startAdress + 1] & 0xFF;
      this._startAdress += 2;
      if (value == -1)
      {
         this._startAdress = 0;
         return -1;
      }
      return value;
   }

   /**
    * String with a 4-byte length prefix, used for string-table entries from version 2.2; the
    * following bytes are decoded as UTF-8 and skipped.
    */
   private String readNextLongString(byte[] bytes)
   {
      String result;
      int number = readNextInt(bytes);
      result = new String(bytes, this._startAdress, number, StandardCharsets.UTF_8);
      this._startAdress += number;
      return result;
   }

   /**
    * String with a 2-byte length prefix decoded as UTF-8; a length of 5 moves the cursor 2 + 5 = 7
    * bytes in all.
    */
   private String readNextString(byte[] bytes)
   {
      String result;
      int number = readShortIntByteArray(bytes);
      result = new String(bytes, this._startAdress, number, StandardCharsets.UTF_8);
      this._startAdress += number;
      return result;
   }

   @Override
   public String getUuid()
   {
      return this._uuid;
   }

   @Override
   public String getOldUUID()
   {
      return this._oldUUID;
   }

   @Override
   public String getNewUUID()
   {
      return this._newUUID;
   }

   @Override
   public String getObjectClass()
   {
      return this._objectClass;
   }

   @Override
   public boolean getRelationTargetNoReadAccess()
   {
      return this._relationTargetNoReadAccess;
   }

   @Override
   public String getObjectName()
   {
      return this._objectName;
   }

   @Override
   public boolean isCheckedOut()
   {
      return this._isCheckedOut;
   }

   @Override
   public String getAttName()
   {
      return this._attName;
   }

   @Override
   public String getAttValue()
   {
      return this._attValue;
   }

   @Override
   public String getAttLocale()
   {
      return this._attLocale;
   }

   @Override
   public boolean isAttSvnRelevant()
   {
      return this._attSvnRelevant;
   }

   @Override
   public String getSourceObject()
   {
      return this._sourceObject;
   }

   @Override
   public String getRelationName()
   {
      return this._relationName;
   }

   @Override
   public String getRelationObject()
   {
      return this._relationTargetObject;
   }

   @Override
   public int getNextMarker()
   {
      return this._marker;
   }

   @Override
   public long getPrimaryKeyOfAtt()
   {
      return this._prkOfAtt;
   }

   @Override
   public long getPrimaryKeyOfRel()
   {
      return this._prkOfRel;
   }

   @Override
   public long getPrimaryKeyOfObj()
   {
      return this._prkOfObj;
   }

   @Override
   public String getRelationTargetObjectUUID()
   {
      return this._relationTargetObjectUUID;
   }

   @Override
   public int readNextVariant()
   {
      return readNextInt(this._modelWrapper.getVariantsDynamicByteArray().getBytesArray());
   }

   /**
    * Each call consumes the next string from the variants array, as getVariantName does, so their
    * calling order decides which stored string each returns.
    */
   @Override
   public String getVariantUUID() throws UnsupportedEncodingException
   {
      return readNextString(this._modelWrapper.getVariantsDynamicByteArray().getBytesArray());
   }

   @Override
   public String getVariantName() throws UnsupportedEncodingException
   {
      return readNextString(this._modelWrapper.getVariantsDynamicByteArray().getBytesArray());
   }

   @Override
   public long getPrimaryKey()
   {
      return this._primaryKey;
   }

   @Override
   public long getRevisionId()
   {
      return this._revisionId;
   }

   @Override
   public long getBranchId()
   {
      return this._branchId;
   }

   @Override
   public long getCompositeParentId()
   {
      return this._compositeParentId;
   }

   @Override
   public long getRelationTargetRevisionId()
   {
      return this._relationTargetRevisionId;
   }

   /**
    * Returns null on every call; no field of this reader holds a database model UUID.
    */
   @Override
   public String getDBModelUUID() throws IOException
   {
      return null;
   }

   /**
    * Returns null on every call as well.
    */
   @Override
   public String getModelVersion() throws IOException
   {
      return null;
   }

   /**
    * Null until readModelInfo has copied the meta-model info from the wrapper.
    */
   @Override
   public String getMetaModelDefinition() throws IOException
   {
      return this._metaModelInfo;
   }

   @Override
   public void finish() throws IOException
   {
      // nothing to release
   }

   @Override
   public int getObjectStatusFlags()
   {
      return this._objectStatusFlags;
   }

   @Override
   public int readNextContextMapping() throws IOException
   {
      return readNextInt(this._modelWrapper.getContextMappingsByteArray().getBytesArray());
   }

   /**
    * Each call consumes the next string from the context-mapping array, so the order of this call
    * and getReplacementContextUUID decides which string each returns.
    */
   @Override
   public String getOriginalContextUUID() throws IOException
   {
      return readNextString(this._modelWrapper.getContextMappingsByteArray().getBytesArray());
   }

   @Override
   public String getReplacementContextUUID() throws IOException
   {
      return readNextString(this._modelWrapper.getContextMappingsByteArray().getBytesArray());
   }

   /**
    * This method checks whether the version of the read file supports Implicit Checkins. If this is the case the number of Checkins is read.
    *
    * @return the number of checkins or -1 if the model does not have Implicit Checkins
    */
   @Override
   public int readImplicitCheckinBegin() throws IOException
   {
      // For older versions nothing is read from the array and FILE_END is returned, so the cursor
      // is left untouched.
      if (VersionCompareUtil.isVersionGreaterThan(this._modelWrapper, 2, 2))
      {
         return readNextInt(this._modelWrapper.getImplicitCheckinByteArray().getBytesArray());
      }
      return FILE_END;
   }

   /**
    * Reads the UUID of the next implicit checkin from the stream.
    *
    * @return the UUID read
    */
   @Override
   public String readNextImplicitCheckin() throws IOException
   {
      return readNextString(this._modelWrapper.getImplicitCheckinByteArray().getBytesArray());
   }

   /**
    * Same pattern as readImplicitCheckinBegin for the checkout-hints array, guarded by the check
    * against 2.10.
    */
   public int readCheckoutHintsBegin() throws IOException
   {
      if (VersionCompareUtil.isVersionGreaterThan(this._modelWrapper, 2, 10))
      {
         return readNextInt(this._modelWrapper.getCheckoutHintsByteArray().getBytesArray());
      }
      return FILE_END;
   }

   /**
    * Each call consumes the next 2-byte-length string from the checkout-hints array.
    */
   public String readNextCheckoutHints() throws IOException
   {
      return readNextString(this._modelWrapper.getCheckoutHintsByteArray().getBytesArray());
   }

   @Override
   public Collection<UUIDToXMIID> getUuidToXmiidPairList() throws IOException
   {
      // The pair count is read first, then two strings per pair, leaving the cursor after the last
      // pair.
      byte[] pairBytes = this._modelWrapper.getUuidToXmiIdPairByteArray().getBytesArray();
      int size = readNextInt(pairBytes);
      // each pair holds at least two 2-byte length prefixes
      int capacity = Math.max(0, Math.min(size, (pairBytes.length - this._startAdress) / 4));
      // Capacity only sizes the list: a count of 1000 with 40 bytes left gives 40 / 4 = 10 and the
      // list still grows to all 1000 entries, while a negative count gives 0 and skips the loop.
      List<UUIDToXMIID> uuidToXmiidPairList = new ArrayList<UUIDToXMIID>(capacity);
      for (int i = 0; i < size; i++)
      {
         // Java evaluates arguments left to right, so the first string read becomes the
         // constructor's first argument.
         UUIDToXMIID uuid2XMIID = new UUIDToXMIID(readNextString(this._modelWrapper.getUuidToXmiIdPairByteArray().getBytesArray()), readNextString(this._modelWrapper.getUuidToXmiIdPairByteArray().getBytesArray()));
         uuidToXmiidPairList.add(uuid2XMIID);
      }
      return uuidToXmiidPairList;
   }

   @Override
   public int readNextUuidToXmiIdPair() throws IOException
   {
      // FILE_END read here rewinds the cursor as in every int read.
      return readNextInt(this._modelWrapper.getUuidToXmiIdPairByteArray().getBytesArray());
   }

   @Override
   public void readModelInfo() throws IOException
   {
      // Only copies the wrapper's meta-model info; nothing is read through the cursor.
      this._metaModelInfo = this._modelWrapper.getMetaModelInfo();
   }

   @Override
   public boolean isLazyLoadingModel() throws IOException
   {
      // never a lazy loading model
      return false;
   }

   @Override
   public boolean getAllRemainingReusesHaveReadAccess()
   {
      // Set only by readRemovedMetaData when the check against 2.7 passes; false until then.
      return this._remainingReusesHaveReadAccess;
   }

   @Override
   public boolean getNoMoreReusesExist()
   {
      // Set only by readRemovedMetaData when the check against 2.8 passes; false until then.
      return this._noMoreReusesExisting;
   }

   @Override
   public String getParentVersionId()
   {
      return this._parentVersionId;
   }

}
