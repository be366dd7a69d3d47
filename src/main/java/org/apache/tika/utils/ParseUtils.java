package org.apache.tika.utils;

import java.io.File;

import org.apache.tika.config.TikaConfig;
import org.apache.tika.exception.TikaException;
import org.apache.tika.metadata.TikaMimeKeys;
import org.apache.tika.mime.MediaType;
import org.apache.tika.parser.Parser;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.plugin.RivuParser;
import org.zalmenex.web.model.ExtensionPoints;

/**
 * A collection of utility methods to wrap commonly used pieces of Tika, and so
 *  make it a one-liner in most places
 */
public class ParseUtils implements TikaMimeKeys {
   /**
    * Returns the parser for the given mime type
    */
   public static Parser getParser(String mimeType, TikaConfig config) throws TikaException {
      return config.getParser(MediaType.parse(mimeType));
   }

   /**
    * Returns the parser for the given file, preferring a registered plugin parser
    * matching its mime type or extension
    */
   public static Parser getParser(File documentFile, TikaConfig config) throws TikaException {
      Parser parser = null;
      String mimetype = config.getMimeRepository().getMimeType(documentFile).getName();
      
      // The text after the last dot, e.g. "report.pdf" gives "pdf"; with no dot lastIndexOf is -1,
      // so the whole name is kept.
      String extension = documentFile.getName().substring(documentFile.getName().lastIndexOf(".") + 1);
      // A plugin registered for the mime type wins over one registered for the file extension.
      ExtensionPoints plugin = RivuDataContext.getExtension(mimetype) != null ? RivuDataContext.getExtension(mimetype) : RivuDataContext.getExtension(extension);
      try {
         if (plugin != null) {
            Object data = Class.forName(plugin.getClazz()).newInstance();
            // Any other instance is dropped, leaving the mime-type parser below.
            if (data instanceof RivuParser) {
               parser = (Parser)data;
            }
         }
      } catch (Exception e) {
         // A plugin class that fails to load or instantiate is only printed, and the mime-type
         // parser is used instead.
         e.printStackTrace();
      }
      if (parser == null) {
         parser = getParser(mimetype, config);
      }
      
      return parser;
   }
   
   
}
