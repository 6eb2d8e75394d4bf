package unnamed;

/**
 * 九宮格選定的回呼
 */
public interface GridListener {

  void onItemChosen(GridMenu grid);
}
