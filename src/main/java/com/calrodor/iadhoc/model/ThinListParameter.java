/*
 * Adds to ThinParameter the settings of a list-style parameter: a query string, single or multiple
 * selection, layout, strictness, visible row count, key and text column names, an auto-fill flag,
 * and an open map of extra string attributes. Every setter stores its value without validation.
 * Apart from the empty attribute map, visibleItems is the only field with an explicit default.
 */
package com.calrodor.iadhoc.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ThinListParameter extends ThinParameter implements Serializable {
  private static final long serialVersionUID = 8210801172476001548L;

  private String query;
  private boolean multiSelect;
  private String layout;
  private boolean strict;
  /**
   * Defaults to 4. The setter accepts any int, including zero or a negative number.
   */
  private int visibleItems = 4;
  private String keyColumn;
  private String textColumn;
  private boolean autoFillSelection;
  /**
   * Created per instance, so setAttribute never sees a null map. Setting a name that is already
   * present replaces its value.
   */
  private Map<String, String> attributes = new HashMap<String, String>();

  public ThinListParameter() {
  }

  public String getQuery() {
    return query;
  }

  public void setQuery( String query ) {
    this.query = query;
  }

  public boolean isMultiSelect() {
    return multiSelect;
  }

  public void setMultiSelect( boolean multiSelect ) {
    this.multiSelect = multiSelect;
  }

  public String getLayout() {
    return layout;
  }

  public void setLayout( String layout ) {
    this.layout = layout;
  }

  public boolean isStrict() {
    return strict;
  }

  public void setStrict( boolean strict ) {
    this.strict = strict;
  }

  public int getVisibleItems() {
    return visibleItems;
  }

  public void setVisibleItems( int visibleItems ) {
    this.visibleItems = visibleItems;
  }

  public String getKeyColumn() {
    return keyColumn;
  }

  public void setKeyColumn( String keyColumn ) {
    this.keyColumn = keyColumn;
  }

  public String getTextColumn() {
    return textColumn;
  }

  public void setTextColumn( String textColumn ) {
    this.textColumn = textColumn;
  }

  public boolean isAutoFillSelection() {
    return autoFillSelection;
  }

  public void setAutoFillSelection( boolean autoFillSelection ) {
    this.autoFillSelection = autoFillSelection;
  }

  public void setAttribute( String name, String value ) {
    attributes.put( name, value );
  }

  /**
   * Returns the live map rather than a copy, so a caller's edits change this parameter's
   * attributes.
   */
  public Map<String, String> getAttributes() {
    return attributes;
  }

}
