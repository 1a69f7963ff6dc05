/*
 * Renders each FuelDeclare record as a row of the item_fuel_tax_lst layout, showing the declare
 * month, plate number, cash fuel amount, fuel card number, fuel quantity and kilometers. Item
 * storage and lookup come from MyListAdapter. getView reuses row views and keeps each row's field
 * lookups in a ViewCache stored as the view's tag.
 */
package com.huawei.limousine_driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.entity.FuelDeclare;

public class FuelTaxAdapter extends MyListAdapter<FuelDeclare> {

	public FuelTaxAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FuelDeclare fuelDeclareBean = getItem(position);
		ViewCache vcache;
		// A row is inflated only when the list has no recycled view to offer, and its ViewCache is
		// attached as the tag so later reuse of the view skips building one again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_fuel_tax_lst, null);
			vcache = new ViewCache(convertView);
			convertView.setTag(vcache);
		} else {
			vcache = (ViewCache) convertView.getTag();
		}

		vcache.getDataTv().setText(fuelDeclareBean.getDeclare_month());
		vcache.getCaNumTv().setText(fuelDeclareBean.getLicence_plate_num());
		// The amount, fuel quantity and kilometers are passed through format strings, so each raw
		// value is shown with the label or unit from resources.
		vcache.getPriceTv().setText(
				context.getResources().getString(R.string.fuel_tax_price_hint, fuelDeclareBean.getCash_fuel()));
		vcache.getFuelCardTv().setText(fuelDeclareBean.getFuel_card_num());
		vcache.getFuelNumTv().setText(fuelDeclareBean.getFuel_charge_bycash());
		vcache.getFuelNumTv().setText(
				context.getResources().getString(R.string.fuel_num_unit_hint, fuelDeclareBean.getFuel_charge_bycash()));
		vcache.getKilometersTv().setText(
				context.getResources().getString(R.string.kilometers_unit_hint, fuelDeclareBean.getKilometer_drive()));

		return convertView;
	}

	/**
	 * Holds one row's view and looks up each TextView by id the first time it is asked for, then
	 * keeps it so later binds of a recycled row need no further findViewById.
	 */
	public class ViewCache {
		private View baseView;
		private TextView dateTv;
		private TextView carNumTv;
		private TextView priceTv;
		private TextView fuelCardTv;
		private TextView fuelNumTv;
		private TextView kilometersTv;
		private TextView driverTv;

		public ViewCache(View v) {
			this.baseView = v;
		}

		public TextView getDataTv() {
			if (dateTv == null) {
				dateTv = (TextView) baseView.findViewById(R.id.tv_date);
			}
			return dateTv;
		}
		
		public TextView getCaNumTv() {
			if (carNumTv == null) {
				carNumTv = (TextView) baseView.findViewById(R.id.tv_car_num);
			}
			return carNumTv;
		}
		
		public TextView getPriceTv() {
			if (priceTv == null) {
				priceTv = (TextView) baseView.findViewById(R.id.tv_price);
			}
			return priceTv;
		}
		
		public TextView getFuelCardTv() {
			if (fuelCardTv == null) {
				fuelCardTv = (TextView) baseView.findViewById(R.id.tv_fuel_card);
			}
			return fuelCardTv;
		}
		
		public TextView getFuelNumTv() {
			if (fuelNumTv == null) {
				fuelNumTv = (TextView) baseView.findViewById(R.id.tv_fuel_num);
			}
			return fuelNumTv;
		}
		
		public TextView getKilometersTv() {
			if (kilometersTv == null) {
				kilometersTv = (TextView) baseView.findViewById(R.id.tv_kilometers);
			}
			return kilometersTv;
		}
	}
}
