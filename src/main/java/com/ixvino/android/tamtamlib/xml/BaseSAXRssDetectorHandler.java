package com.ixvino.android.tamtamlib.xml;

import android.content.Context;
import android.util.Log;

import com.ixvino.android.xml.BaseSAXContentHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Decides whether a parsed document is an RSS or Atom feed, or HTML linking to one, and stops
 * parsing early once that is known.
 */
public class BaseSAXRssDetectorHandler extends BaseSAXContentHandler
{
  private static final String DEFAULT_DATE = "0";

  private String currentVal = "";
  private String rssTitle = "";
  private String rssLink = "";
  private int currentNews_id = 0;
  private boolean isRss = false;
  private boolean isDone = false;
  private String lang = "";
  private int newEntriesResId;

  private boolean isVideo = false;

  public BaseSAXRssDetectorHandler(Context context, int finishedMessageTitleResId,
    int finishedMessageResId, int ongoingMessageResId, int newEntriesResId)
  {
    super(context, finishedMessageTitleResId, finishedMessageResId, ongoingMessageResId);
    this.newEntriesResId = newEntriesResId;
  }

  public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
    throws SAXException
  {
    // Once isDone is set, the very next start tag aborts the parse, so a title's end tag is still
    // processed before the stop.
    if (isDone)
    {
      // Throwing a SAXException is the way to stop parsing once the RSS info has been found
      Log.v(getClass().getName(), "Cancelling XML RSS Parser task");
      throw new SAXException("\nCancelled parsing of XML RSS stream.");
    }
    currentVal = "";// Reset currentVal to make sure first chars won't get double copied at
                    // characters() step
    if (qName.equalsIgnoreCase("rss"))
    {
      isRss = true;// Set flag indicating source is indeed a RSS feed and not classical HTML link
      // As for Atom, parsing continues until the first title (the channel's) ends and fills
      // rssTitle.
    }
    else if (qName.equalsIgnoreCase("feed"))
    {
      // For an Atom feed, parsing continues until the first title ends and fills rssTitle.
      isRss = true;// For Atom
    }
    // for html files, check alternate link to determine if it is an RSS feed source or not
    else if (qName.equalsIgnoreCase("link"))
    {
      if ("alternate".equalsIgnoreCase(atts.getValue("rel")))
      {
        String type = atts.getValue("type");
        if (type != null && type.toLowerCase().contains("rss"))
        {
          isRss = true;
          String href = atts.getValue("href");
          String title = atts.getValue("title");
          String hreflang = atts.getValue("hreflang");
          if (href != null && !"".equals(href))
          {
            rssLink = href;
            // rssTitle may be set to null here when the link has no title attribute.
            rssTitle = title;
          }
          if (hreflang != null)
          {
            lang = hreflang;
          }
          isDone = true;// finish. Will trigger SAX Exception (see comment above)
        }
      }
    }
  }

  public void characters(char[] ch, int start, int length)
  {
    // Text can arrive in several chunks for one element, so chunks are appended, and startElement
    // clears the buffer between elements.
    currentVal += new String(ch, start, length);
  }

  public void endElement(String namespaceURI, String localName, String qName) throws SAXException
  {
    if (qName.equalsIgnoreCase("title") && isRss)
    {
      rssTitle = currentVal;
      isDone = true;// finish. Will trigger SAX Exception (see comment above)
    }
  }

  public String getFinishedMessageTitle()
  {
    return parentContext.getString(newEntriesResId);
  }

  /* GETTERS */
  public String getRssLink()
  {
    return rssLink;
  }

  public String getRssTitle()
  {
    return rssTitle;
  }

  public void setRssTitle(String title)
  {
    this.rssTitle = title;
  }

  public boolean isRss()
  {
    return this.isRss;
  }

  public boolean isVideo()
  {
    return isVideo;
  }

  public void setVideo(boolean isVideo)
  {
    this.isVideo = isVideo;
  }

  public String getLang()
  {
    return lang;
  }

  public void setLang(String lang)
  {
    this.lang = lang;
  }

  public void setIsRss(boolean isRss)
  {
    this.isRss = isRss;
  }

  public void setRssLink(String link)
  {
    this.rssLink = link;
  }

}
